/*
 * Stand-in for the vendor's native STLV transaction engine (libbrivoble-lib.so): the C interface the
 * JNI glue in cynefen_ble_jni.c calls. See stlv_engine.c for the message layout.
 */
#ifndef STLV_ENGINE_H
#define STLV_ENGINE_H

#include <stddef.h>

void stlv_start_transaction(const char *credentials_json, const char *reader_attributes);
char *stlv_next_message(void);
int stlv_has_next_message(void);
void stlv_provide_response(const unsigned char *response, size_t length);
void stlv_end_transaction(void);

#endif
