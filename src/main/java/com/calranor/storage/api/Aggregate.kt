/*
 * Holds a mutable duration and a nullable direction.
 */
package com.calranor.storage.api

class Aggregate {

    var duration: Long = 0
    /**
     * Neither constructor sets this, so it stays null until assigned.
     */
    var direction: String? = null

    constructor() {}

    constructor(duration: Long) {
        this.duration = duration
    }
}
