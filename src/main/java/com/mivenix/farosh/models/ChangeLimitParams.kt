/*
 * Holds the record, user and role IDs sent with an access change, built directly or through
 * create.
 */
package com.mivenix.farosh.models

class ChangeLimitParams(var recordId:Long, val userId:Long, val roleId: Int) {

    companion object {
        fun create(recordId:Long, userId:Long, roleId:Int):ChangeLimitParams{
            return ChangeLimitParams(recordId, userId, roleId)
        }
    }
}
