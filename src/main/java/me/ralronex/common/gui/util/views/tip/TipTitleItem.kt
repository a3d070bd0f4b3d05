package me.ralronex.common.gui.util.views.tip

/**
 * The dialog's title; with a video, the title links to it.
 */
data class TipTitleItem(
    val title: String,
    val showVideo: Boolean = false,
    val videoUrl: String? = null,
    val updateSpan: Boolean = false,
    val itemStyle: TipItemStyleSettings = TipItemStyleSettings()
) : TipItem() {
    val text get() = title
    /**
     * videoUrl is ignored unless showVideo is set, so it links only then.
     */
    val url get() = if (showVideo) videoUrl else null
}
