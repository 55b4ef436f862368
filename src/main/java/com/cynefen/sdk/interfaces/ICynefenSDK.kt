/*
 * Declares SDK setup from a Context and a CynefenConfiguration, plus a getter for the version
 * string.
 */
package com.cynefen.sdk.interfaces

import android.content.Context

import com.cynefen.sdk.CynefenSDKInitializationException
import com.cynefen.sdk.model.CynefenConfiguration

interface ICynefenSDK {
    @Throws(CynefenSDKInitializationException::class)
    fun init(context: Context, cynefenConfiguration: CynefenConfiguration)

    fun getVersion(): String
}
