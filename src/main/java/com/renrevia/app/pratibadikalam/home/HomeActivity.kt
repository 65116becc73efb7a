package com.renrevia.app.pratibadikalam.home

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.renrevia.app.pratibadikalam.PaymentActivity
import com.renrevia.app.pratibadikalam.R
import com.renrevia.app.pratibadikalam.model.BackPressHandler
import com.renrevia.app.pratibadikalam.model.BackPressRegistrar

/**
 * Hosts the navigation graph (home, account, subscription, online news) under the action bar,
 * with the account header views that AccountFragment fills after a sign-in.
 */
class HomeActivity : AppCompatActivity(), MainMenu, BackPressRegistrar {

    /**
     * Handlers are kept in registration order; the last entry is the newest.
     */
    private val backPressHandlers = ArrayList<BackPressHandler>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
    }

    override fun makePayment() {
        startActivity(Intent(this, PaymentActivity::class.java))
    }

    override fun registerHandler(handler: BackPressHandler) {
        // A second registration is ignored, so a single unregister always removes the handler.
        if (!backPressHandlers.contains(handler)) {
            backPressHandlers.add(handler)
        }
    }

    override fun unregisterHandler(handler: BackPressHandler) {
        // Removing a handler that is not registered does nothing.
        backPressHandlers.remove(handler)
    }

    // The newest handler gets Back; the usual Back follows only when none is registered or the
    // handler returns true.
    override fun onBackPressed() {
        if (backPressHandlers.isEmpty() || backPressHandlers.last().onBackPressed()) {
            super.onBackPressed()
        }
    }
}
