package com.renrevia.app.pratibadikalam

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The directions Safe Args would generate for onlineNewsFragment in the navigation graph.
 */
class OnlineNewsFragmentDirections private constructor() {
    companion object {
        /**
         * Both actions take no arguments, so each direction is only the action ID from the graph.
         */
        fun actionOnlineNewsFragmentToAccountFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_onlineNewsFragment_to_accountFragment)

        fun actionOnlineNewsFragmentToHomeFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_onlineNewsFragment_to_homeFragment)
    }
}
