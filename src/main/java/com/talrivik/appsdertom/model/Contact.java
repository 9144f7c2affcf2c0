/*
 * Data holder for a contact entry with price and SMS fields, all strings. hashCode and equals look
 * only at id, so two contacts with the same id are equal whatever their other fields, and two null
 * ids are equal too.
 */
package com.talrivik.appsdertom.model;

public class Contact {
    public String id;
    public String defaultPrice;
    public String smsPrice;
    public String smsPrefix;
    public String smsPhone;
    public String smsQuantity;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Contact other = (Contact) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
