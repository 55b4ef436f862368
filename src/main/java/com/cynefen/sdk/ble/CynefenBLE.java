/*
 * Bridges to two native libraries, loaded when the class initializes, that run a BLE reader
 * transaction: start it, alternate fetching outgoing messages and supplying reader responses while
 * messages remain, then end it.
 */
package com.cynefen.sdk.ble;

class CynefenBLE {

    static {
        System.loadLibrary("CynefenBLE");
        System.loadLibrary("brivoble-lib");
    }

    private native static void EndTransaction();

    private native static String GetNextMessage();

    private native static boolean HasNextMessage();

    private native static void ProvideResponse(byte[] read_result);

    private native static void StartTransaction(String json_key_result, String reader_id);

    static void startTransaction(String attributes, String jsonCredentials) {
        // The native side takes the credential JSON first and the reader attributes second, so the
        // arguments swap here.
        StartTransaction(jsonCredentials, attributes);
    }

    static String getNextMessage() {
        return GetNextMessage();
    }

    static void provideResponse(byte[] read_result) {
        ProvideResponse(read_result);
    }

    static boolean hasNextMessage() {
        return HasNextMessage();
    }


    static void endTransaction() {
        EndTransaction();
    }
}
