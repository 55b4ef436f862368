/*
 * Stand-in for the vendor's native STLV transaction engine, built as libbrivoble-lib.so.
 *
 * A transaction sends two fields to the reader, each split into packets of at most the reader's
 * maximum packet size: the reader id (so the reader can tell it is the one addressed) and the JSON
 * credential. The reader's attributes string gives both: "readerUuid=<uuid>;maxPacket=<n>".
 *
 * Each packet is Status, Tag, Length, Value: one status byte (1 = DATA_TRANSFER, 2 = END on the
 * last packet), one tag byte (1 = READER_ID, 2 = CREDENTIAL), one length byte, then the value.
 * Messages are handed out as JSON in the shape the SDK's Stlv model reads:
 * {"Status":"DATA_TRANSFER","Tag":"CREDENTIAL","Length":n,"Data":[...],"TransmitBytes":[...]}.
 * The next message is given only once the previous one was acknowledged by a response whose
 * first byte is 0x00; any other response fails the transaction.
 */
#include "stlv_engine.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define STATUS_DATA_TRANSFER 1
#define STATUS_END 2
#define TAG_READER_ID 1
#define TAG_CREDENTIAL 2
#define HEADER_SIZE 3
#define DEFAULT_MAX_PACKET 20

struct message {
    int status;
    int tag;
    size_t length;
    unsigned char value[255];
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct message *messages;
static size_t message_count;
static size_t sent_count;
static size_t acknowledged_count;
static int failed;

static void clear_transaction(void) {
    free(messages);
    messages = NULL;
    message_count = sent_count = acknowledged_count = 0;
    failed = 0;
}

/* Copies the value of "key=" from the attributes (up to ';') into out; empty when absent. */
static void attribute_value(const char *attributes, const char *key, char *out, size_t out_size) {
    size_t key_length = strlen(key);
    const char *position = attributes;
    out[0] = '\0';
    while (position && *position) {
        if (strncmp(position, key, key_length) == 0 && position[key_length] == '=') {
            const char *value = position + key_length + 1;
            size_t length = strcspn(value, ";");
            if (length >= out_size) {
                length = out_size - 1;
            }
            memcpy(out, value, length);
            out[length] = '\0';
            return;
        }
        position = strchr(position, ';');
        if (position) {
            position++;
        }
    }
}

static void add_field(int tag, const char *value, size_t chunk_size) {
    size_t length = strlen(value);
    size_t offset = 0;
    do {
        size_t part = length - offset < chunk_size ? length - offset : chunk_size;
        struct message *message = &messages[message_count++];
        message->status = STATUS_DATA_TRANSFER;
        message->tag = tag;
        message->length = part;
        memcpy(message->value, value + offset, part);
        offset += part;
    } while (offset < length);
}

void stlv_start_transaction(const char *credentials_json, const char *reader_attributes) {
    char reader_uuid[128];
    char max_packet_text[16];
    long max_packet;
    size_t chunk_size;

    pthread_mutex_lock(&lock);
    clear_transaction();
    attribute_value(reader_attributes, "readerUuid", reader_uuid, sizeof reader_uuid);
    attribute_value(reader_attributes, "maxPacket", max_packet_text, sizeof max_packet_text);
    max_packet = max_packet_text[0] ? strtol(max_packet_text, NULL, 10) : DEFAULT_MAX_PACKET;
    if (max_packet <= HEADER_SIZE || max_packet > HEADER_SIZE + 127) {
        max_packet = DEFAULT_MAX_PACKET;
    }
    chunk_size = (size_t) max_packet - HEADER_SIZE;
    messages = calloc(strlen(reader_uuid) / chunk_size + strlen(credentials_json) / chunk_size + 2,
                      sizeof *messages);
    if (messages) {
        add_field(TAG_READER_ID, reader_uuid, chunk_size);
        add_field(TAG_CREDENTIAL, credentials_json, chunk_size);
        messages[message_count - 1].status = STATUS_END;
    } else {
        failed = 1;
    }
    pthread_mutex_unlock(&lock);
}

static char *append_bytes(char *out, const char *name, const unsigned char *bytes, size_t length) {
    out += sprintf(out, "\"%s\":[", name);
    for (size_t i = 0; i < length; i++) {
        out += sprintf(out, i ? ",%d" : "%d", (int) (signed char) bytes[i]);
    }
    return out + sprintf(out, "]");
}

/* The next message as JSON (malloc'd), or NULL when there is none to send now. */
char *stlv_next_message(void) {
    char *json = NULL;
    pthread_mutex_lock(&lock);
    if (!failed && sent_count == acknowledged_count && sent_count < message_count) {
        struct message *message = &messages[sent_count];
        unsigned char transmit[HEADER_SIZE + 255];
        transmit[0] = (unsigned char) message->status;
        transmit[1] = (unsigned char) message->tag;
        transmit[2] = (unsigned char) message->length;
        memcpy(transmit + HEADER_SIZE, message->value, message->length);
        json = malloc(128 + 10 * (2 * message->length + HEADER_SIZE));
        if (json) {
            char *out = json;
            out += sprintf(out, "{\"Status\":\"%s\",\"Tag\":\"%s\",\"Length\":%d,",
                           message->status == STATUS_END ? "END" : "DATA_TRANSFER",
                           message->tag == TAG_READER_ID ? "READER_ID" : "CREDENTIAL",
                           (int) (signed char) message->length);
            out = append_bytes(out, "Data", message->value, message->length);
            *out++ = ',';
            out = append_bytes(out, "TransmitBytes", transmit, HEADER_SIZE + message->length);
            strcpy(out, "}");
            sent_count++;
        }
    }
    pthread_mutex_unlock(&lock);
    return json;
}

int stlv_has_next_message(void) {
    int has_next;
    pthread_mutex_lock(&lock);
    has_next = !failed && acknowledged_count < message_count;
    pthread_mutex_unlock(&lock);
    return has_next;
}

void stlv_provide_response(const unsigned char *response, size_t length) {
    pthread_mutex_lock(&lock);
    if (acknowledged_count < sent_count && length > 0 && response[0] == 0x00) {
        acknowledged_count = sent_count;
    } else {
        failed = 1;
    }
    pthread_mutex_unlock(&lock);
}

void stlv_end_transaction(void) {
    pthread_mutex_lock(&lock);
    clear_transaction();
    pthread_mutex_unlock(&lock);
}
