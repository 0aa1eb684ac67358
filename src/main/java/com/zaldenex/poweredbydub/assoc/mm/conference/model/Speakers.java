/*
 * Wraps a JSON model and exposes its "speakers" array as Item objects. Each Item reads name,
 * title, key and companyName from its own hashtable. cast returns null for any model that is not a
 * JsonModel.
 */
package com.zaldenex.poweredbydub.assoc.mm.conference.model;

import com.zaldenex.framework11.model.CommonItems;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class Speakers extends JsonModel
{
    public static Speakers cast (IModel model)
    {
        if (model instanceof JsonModel)
            return new Speakers ((JsonModel) model);
        return null;
    }

    
    public Speakers (JsonModel json)
    {
    super(json);
}
    /**
     * Returns an empty array, never null, when the model has no data or no "speakers" array. Each
     * array element must be a Hashtable, or the cast inside the loop throws ClassCastException.
     */
    public Item[] getChildren()
    {
        Item[] rc = new Item[0];
        Hashtable ht = getData();
        if (ht != null)
        {
            Object[] objects = getArray ("speakers");
            if (objects != null)
            {
                rc = new Item [objects .length];
                for (int i=0; i<objects.length; i++)
                    rc[i] = new Item ((Hashtable) objects[i]);
                return rc;
            }
        }
        return rc;
    }
    
    public static class Item extends CommonItems.CustomerIds
    {
        public Item(Hashtable data) {
            super(data);
        }
        public String getName()    { return getString ("name"); }
        public String getTitle()    { return getString ("title"); }
        /**
         * Returns the value stored under "key", not under a url field.
         */
        public String getUrl()    { return getString ("key"); }
        public String getCompany()   { return getString ("companyName"); }
    }
}
