package io.objectbox;

/** Stand-in for ObjectBox's Transaction (objectbox-java 2.9.1): the in-memory store needs no transaction state. */
public class Transaction {
    Transaction() {
    }
}
