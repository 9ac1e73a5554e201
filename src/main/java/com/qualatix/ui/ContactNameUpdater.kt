/*
 * Stores the contact's name, or an empty string if it is null, then processes the contact; null
 * data or contact does nothing.
 */
package com.qualatix.ui

import unnamed.Contact
import unnamed.ContactData

fun HomeActivity.ContactNameUpdater(data: ContactData?) {
    data?.contact?.let { c: Contact ->
        contactName = c.name.orEmpty()
        c.process()
    }
}
