package com.ro.dualscreen.assistant.services

import android.app.Service

/**
 * Base of the app's services.
 */
abstract class DualScreenAssistantServices : Service()
