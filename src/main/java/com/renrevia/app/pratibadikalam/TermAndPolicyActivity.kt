package com.renrevia.app.pratibadikalam

/**
 * The terms and policy screen is the agreement screen.
 */
typealias TermAndPolicyActivity = PermissionActivity
