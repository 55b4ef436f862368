/*
 * Exception subclass that carries only a message and passes no cause to its superclass.
 */
package com.cynefen.sdk

class CynefenSDKInitializationException(message: String) : Exception(message)
