/*
 * Chooses the first real screen at launch, starts it with FLAG_ACTIVITY_NEW_TASK and then
 * finishes, so the splash does not stay open behind it.
 */
package me.ralronex.common.gui.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import me.ralronex.common.config.AppConfig
import me.ralronex.common.util.createIntent
import me.ralronex.common.util.safeStartActivity
import me.ralronex.common.util.preferences.UserPreferences

import timber.log.Timber

/**
 * Стартовый экран: на основе базовых данных пользователя определяет, нужно ли показывать для него онбординг
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null first-run flag fails the == true check and leads to StartActivity; onboarding
        // needs both a true flag and AppConfig.hasOnboarding.
        val activityClass = if (UserPreferences.isFirstRun.safeBoolean == true && AppConfig.hasOnboarding) {
            OnboardingActivity::class.java
        } else {
            StartActivity::class.java
        }
        Timber.i("start app with %s", activityClass.name)
        val intent = createIntent(activityClass)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        safeStartActivity(intent)
        finish()
    }
}
