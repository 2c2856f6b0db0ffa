/*
 * Stores properties in a SerializableSparseArray keyed by int property name. setProperty writes
 * after an isValidProperty check that subclasses can narrow, getPropertyImpl and removeProperty
 * read and delete by key, clone builds a separate array filled through copyPropertiesTo, and
 * compareTo builds a third object holding the entries in which two sets differ.
 */
package com.lanrobex.office.wio.docmodel.properties;

import com.lanrobex.office.util.SerializableSparseArray;

/**
 * 为{@link ElementProperties}提供的一个简单实现，使用稀疏数组来实现属性的存储。
 */
public class HashMapElementProperties extends ElementProperties {

    private static final long serialVersionUID = 1969728616862648505L;
    /**
     * Starts with room for five entries; subclasses reach it directly.
     */
    protected SerializableSparseArray _properties = new SerializableSparseArray(5);

    public HashMapElementProperties() {
    }

    /**
     * 如果源属性集合中设置了在properties数组中指定的属性，并且本属性集合中没有设置这些属性，则将这些设置属性复制到本属性集合中。
     *
     * @param props
     * @param properties
     */
    public void addNotSet(ElementProperties props, int[] properties) {
        // Fills only names for which getProperty on this object gives null, and skips names the
        // source does not have, e.g. this {A}, source {A, B}, list [A, B, C] adds only B.
        for (int propName : properties) {
            if (getProperty(propName) == null) {
                Property prop = props.getProperty(propName);
                if (prop != null) {
                    setProperty(propName, prop);
                }
            }
        }
    }

    @Override
    public ElementProperties clone() {
        // The copy receives its own array, sized to the current count, before entries are copied
        // in, so later puts or deletes on one object do not reach the other's array.
        HashMapElementProperties copy = (HashMapElementProperties) super.clone();
        int propsCount = _properties.size();
        copy._properties = new SerializableSparseArray(propsCount);
        this.copyPropertiesTo(copy);
        return copy;
    }

    @Override
    public void copyPropertiesTo(HashMapElementProperties hashMapProps) {
        int propsCount = _properties.size();
        for (int i = 0; i < propsCount; ++i) {
            int k = _properties.keyAt(i);
            Property v = (Property) _properties.valueAt(i);
            hashMapProps._properties.put(k, v);
        }
    }

    @Override
    public final Property getPropertyImpl(int name) {
        return (Property) _properties.get(name);
    }

    @Override
    public boolean isEmpty() {
        return _properties.size() == 0;
    }

    /**
     * Accepts everything here, so in this class setProperty never throws.
     */
    public boolean isValidProperty(int name, Property value) {
        return true;
    }

    /**
     * 移除所有属性。
     */
    public void removeAll() {
        _properties.clear();
    }

    /**
     * 除去指定名称的属性。
     *
     * @param name 属性名
     */
    public final void removeProperty(int name) {
        _properties.delete(name);
    }

    /**
     * 设置指定的属性。
     *
     * @param name  属性名
     * @param value 属性值
     */
    public void setProperty(int name, Property value) {
        // Property.NULL skips the check, so it can be stored under any name.
        if (!Property.NULL.equals(value) && !isValidProperty(name, value))
            throw new IllegalArgumentException("Wrong property.");
        _properties.put(name, value);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        int propsCount = _properties.size();
        for (int i = 0; i < propsCount; ++i) {
            int k = _properties.keyAt(i);
            Property v = (Property) _properties.valueAt(i);
            String name = PropertyNames.propertyName(k);
            // Keys without a registered name print as the number, one name=value line per entry.
            if (name == null)
                builder.append(k);
            else
                builder.append(name);
            builder.append("=");
            builder.append(v.toString());
            builder.append("\n");
        }
        return builder.toString();
    }

    @Override
    public HashMapElementProperties compareTo(HashMapElementProperties properties) {
        HashMapElementProperties spanProperties = new HashMapElementProperties();
        for (int i = 0; i < properties._properties.size(); ++i) {
            int k = properties._properties.keyAt(i);
            if (this._properties.get(k) == null) {
                spanProperties.setProperty(k, (Property) properties._properties.get(k));
            } else if (!((Property) properties._properties.get(k)).equals(((Property) this._properties.get(k)))) {
                spanProperties.setProperty(k, (Property) properties._properties.get(k));
            }
        }
        for (int i = 0; i < this._properties.size(); ++i) {
            int k = this._properties.keyAt(i);
            if (properties._properties.get(k) == null) {
                if (!((Property) this._properties.get(k)).equals(SpanProperties.DEFAULTS.getProperty(k))) {
                    spanProperties.setProperty(k, (Property) this._properties.get(k));
                }
            } else if (!((Property) this._properties.get(k)).equals(((Property) properties._properties.get(k)))) {
                spanProperties.setProperty(k, (Property) this._properties.get(k));
            }
        }
        return spanProperties;
    }
}
