package me.ralronex.common.gui.adapters.models

/**
 * One onboarding page: its title, button caption, top image and the button's action.
 */
abstract class OnboardingPage(
    val title: String,
    val btnText: String,
    val topImageRes: Int,
    val onClick: () -> Unit
)

/**
 * There are two kinds of page: one with a central image, one with a list of string pairs.
 */
class OnboardingDefaultPage(
    title: String, btnText: String, topImageRes: Int,
    val centralImageRes: Int,
    onClick: () -> Unit
) : OnboardingPage(title, btnText, topImageRes, onClick)

class OnboardingTasksPage(
    title: String, btnText: String, topImageRes: Int,
    val tasksToRewardList: List<Pair<String, String>>,
    onClick: () -> Unit
) : OnboardingPage(title, btnText, topImageRes, onClick)
