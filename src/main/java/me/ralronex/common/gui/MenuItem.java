/*
 * Provides a menu entry view configured from XML attributes. It inflates a text-only, icon-only or
 * full layout and caches whichever icon, caption, sub-caption, action and content views that
 * layout has. Every setter tolerates a missing subview, so the same API works for all three
 * layouts. setActive recolours the present subviews between a configurable active colour and fixed
 * inactive colours.
 */
package me.ralronex.common.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.ralronex.common.R;

public class MenuItem extends FrameLayout {
    /**
     * Inactive colours are fixed resources. Only the active colour can be overridden per item
     * through XML.
     */
    private int inactiveIconColor;
    private int inactiveCaptionColor;
    private int inactiveSubCaptionColor;
    private int activeColor;

    private ImageView iconView;
    private TextView captionView;
    private TextView subCaptionView;
    private View actionView;
    private LinearLayout contentLayout;

    /**
     * Reads the caption, icon, layout flags and active colour from the theme-styled attributes,
     * then recycles the TypedArray before inflating. When both text_only and icon_only are set,
     * text_only wins. The active colour defaults to highlightActiveColor.
     */
    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inactiveIconColor = getResources().getColor(R.color.highlightIconColor);
        this.inactiveCaptionColor = getResources().getColor(R.color.textHighlightColor2);
        this.inactiveSubCaptionColor = getResources().getColor(R.color.textAlterColor);

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MenuItem, 0, 0);

        int captionId = styledAttributes.getResourceId(R.styleable.MenuItem_item_caption, 0);
        int iconId = styledAttributes.getResourceId(R.styleable.MenuItem_item_icon, 0);
        Boolean justText = styledAttributes.getBoolean(R.styleable.MenuItem_item_text_only, false);
        Boolean justIcon = styledAttributes.getBoolean(R.styleable.MenuItem_item_icon_only, false);
        int activeColorId = styledAttributes.getResourceId(R.styleable.MenuItem_item_active_color, R.color.highlightActiveColor);
        activeColor = getResources().getColor(activeColorId);
        styledAttributes.recycle();

        if (justText) {
            inflate(context, R.layout.menu_item_text, this);
        } else if(justIcon) {
            inflate(context, R.layout.menu_item_icon, this);
        } else {
            inflate(context, R.layout.menu_item, this);
        }

        // Each of these is null when the chosen layout lacks that id. Every method below checks
        // for that.
        iconView = (ImageView) findViewById(R.id.item_icon);
        captionView = (TextView) findViewById(R.id.item_caption);
        subCaptionView = (TextView) findViewById(R.id.item_subcaption);
        actionView = findViewById(R.id.action);
        contentLayout = (LinearLayout) findViewById(R.id.main_content);
        // The inner layout, where the chosen layout has one, takes this item's XML id.
        if(contentLayout!=null) {
            contentLayout.setId(getId());
        }

        // A resource id of 0 means the attribute was not given, so the caption and icon are left
        // as the layout defines them.
        if (iconId != 0) {
            setIcon(iconId);
        }
        if (captionId != 0) {
            setCaption(captionId);
        }
    }

    /**
     * The listener goes to the inner content layout, not to this frame. With a layout that has no
     * main_content, the listener is silently dropped.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        if(contentLayout!=null) {
            contentLayout.setOnClickListener(listener);
        }
    }

    /**
     * Tints the icon, caption, sub-caption and an ImageView action view in the active colour, or
     * restores their inactive colours. An inactive action view shares the icon's inactive colour.
     */
    public void setActive(boolean active) {
        if (active) {
            if (iconView != null) {
                iconView.setColorFilter(activeColor);
            }
            if (captionView != null) {
                captionView.setTextColor(activeColor);
            }
            if(subCaptionView!=null) {
                subCaptionView.setTextColor(activeColor);
            }
            if (actionView != null && actionView instanceof ImageView) {
                ((ImageView) actionView).setColorFilter(activeColor);
            }
        } else {
            if (iconView != null) {
                iconView.setColorFilter(inactiveIconColor);
            }
            if (captionView != null) {
                captionView.setTextColor(inactiveCaptionColor);
            }
            if(subCaptionView!=null) {
                subCaptionView.setTextColor(inactiveSubCaptionColor);
            }
            if (actionView != null && actionView instanceof ImageView) {
                ((ImageView) actionView).setColorFilter(inactiveIconColor);
            }
        }
    }

    public void setCaption(String value) {
        if (captionView != null) {
            captionView.setText(value);
        }
    }

    public void setSubCaption(String value) {
        if (subCaptionView != null) {
            subCaptionView.setText(value);
        }
    }

    /**
     * Takes a string resource id, whereas the other overload takes literal text.
     */
    public void setCaption(int strId) {
        if (captionView != null) {
            captionView.setText(strId);
        }
    }

    public void setIcon(int drawableId) {
        if (iconView != null) {
            iconView.setImageResource(drawableId);
        }
    }
}
