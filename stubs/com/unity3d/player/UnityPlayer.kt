// Stand-in for Unity's UnityPlayer: Unity is not rebuilt here, so each message to Unity is logged.
package com.unity3d.player

import android.util.Log

object UnityPlayer {
    fun UnitySendMessage(gameObject: String, methodName: String, message: String) {
        // No game object receives anything; tests read this line, in the form
        // Receiver.Method(message), instead.
        Log.i("Unity", "$gameObject.$methodName($message)");
    }
}
