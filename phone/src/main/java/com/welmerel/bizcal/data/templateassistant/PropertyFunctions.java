package com.welmerel.bizcal.data.templateassistant;

import android.content.Context;

import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.Template;

/**
 * One property of an item that template suggestions are built from (title, calendar, start time,
 * duration, location, colour ...): how to read it from an item, compare it and put it into a
 * template.
 */
public interface PropertyFunctions {

    /** The value of the property in the item, as used as map key (null: the item has none). */
    Object getKey(BaseItem item, Class propertyClass);

    /** True when the item has this value of the property. */
    boolean compare(BaseItem item, Object value);

    /** True when both templates have the same value of the property. */
    boolean compare(Template t1, Template t2);

    /** Class of the property's values. */
    Class getPropertyClass();

    void addToTemplate(BaseItem item, Template template);

    void addToTemplate(Object value, Template template);

    /** Short text of the property's value in a template, used in generated template names. */
    String generateDescription(Template template, BaseItem item, Context context);

    /** Position of the property in generated names (lower first). */
    int getSortOrderPosition();
}
