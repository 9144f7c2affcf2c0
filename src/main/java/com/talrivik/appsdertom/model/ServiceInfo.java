/*
 * Data holder for a service entry. Because equals compares getClass, a subclass instance never
 * equals a ServiceInfo. An entry with a null id hashes to 31 and equals only other entries with a
 * null id. toString prints only id and shortName, leaving out fullName and description.
 */
package com.talrivik.appsdertom.model;

/**
 * Service entry; identity rests on id alone, while the names and description are ignored.
 */
public class ServiceInfo {
    public String id;
    public String shortName;
    public String fullName;
    public String description;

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
        ServiceInfo other = (ServiceInfo) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
    
    @Override
    public String toString() {
        return "Services[" + id + "," + shortName + "]";
    }

}
