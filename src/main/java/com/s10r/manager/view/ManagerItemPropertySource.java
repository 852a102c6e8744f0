/*
 * Exposes a ManagerItem to the properties sheet as four properties. Name and description use text
 * descriptors and can be edited; created and last updated use plain descriptors and are read-only.
 * Values are read from the item on every request. Writing a name or a description also stamps the
 * item's last-updated time. A subclass adds its own rows by calling fillPropertyDescriptors and
 * then delegating unknown IDs here.
 */
package com.s10r.manager.view;

import com.s10r.manager.model.ManagerItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class ManagerItemPropertySource implements IPropertySource {

   private ManagerItem item;
   
   protected static final String PROPERTY_LAST_UPDATED = "lastUpdated";
   protected static final String PROPERTY_NAME = "name";
   protected static final String PROPERTY_CREATED = "created";
   protected static final String PROPERTY_DESCRIPTION = "description";

   
   /**
    * Each row pairs a property ID with its descriptor. The descriptors are built once per source,
    * so every call hands out the same instances, in row order.
    */
   private Object[][] PropertiesTable = null;

   public ManagerItemPropertySource(ManagerItem item){
      this.item = item;
      PropertiesTable = new Object[][] {
            { PROPERTY_NAME, new TextPropertyDescriptor(PROPERTY_NAME, "name")},
            { PROPERTY_DESCRIPTION, new TextPropertyDescriptor(PROPERTY_DESCRIPTION, "description") },
            { PROPERTY_LAST_UPDATED, new PropertyDescriptor(PROPERTY_LAST_UPDATED, "last updated") },
            { PROPERTY_CREATED, new PropertyDescriptor(PROPERTY_CREATED, "created") }
      };
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
    */
   public Object getEditableValue() {
      // The source itself is the editable value.
      return this;
   }

   /* (non-Javadoc)
    * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
    */
   public IPropertyDescriptor[] getPropertyDescriptors() {
      List<IPropertyDescriptor> propertyDescriptors = new ArrayList<IPropertyDescriptor>();
      fillPropertyDescriptors(propertyDescriptors);
      return propertyDescriptors.toArray(new IPropertyDescriptor[propertyDescriptors.size()]);
   }

   /* (non-Javadoc)
    * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
    */
   public Object getPropertyValue(Object name) {
      // Unknown IDs and null values both come out as "", so the sheet shows empty text. A null ID
      // throws NullPointerException at the first equals call.
      Object ret = "";
      if (name.equals(PROPERTY_NAME)) {
         ret = item.getName();
      } else if (name.equals(PROPERTY_CREATED)) {
         ret = item.getCreated();
      } else if (name.equals(PROPERTY_LAST_UPDATED)) {
         ret = item.getLastUpdated();
      } else if (name.equals(PROPERTY_DESCRIPTION)) {
         ret = item.getDescription();
      }
      return ret == null ? "" : ret;
   }

   /* (non-Javadoc)
    * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
    */
   public boolean isPropertySet(Object name) {
      // No property ever reports as set, so the empty reset method is never expected to restore
      // anything.
      return false;
   }

   /* (non-Javadoc)
    * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
    */
   public void resetPropertyValue(Object name) {
   }

   /* (non-Javadoc)
    * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
    */
   public void setPropertyValue(Object name, Object value) {
      if (name.equals(PROPERTY_NAME)) {
         // The value is cast to String, which is what the text cell editors of these two
         // properties supply.
         item.setName((String)value);
         item.setLastUpdated();
      } else if (name.equals(PROPERTY_DESCRIPTION)) {
         item.setDescription((String)value);
         item.setLastUpdated();
      } else {
         // Any other ID, including the two read-only dates, is logged to standard error and
         // ignored.
         System.err.println("PasswordEntryPropertySource.setPropertyValue: invalid property ("+name+")");
      }
   }

   /**
    * Appends to the caller's list, so a subclass can put these base rows ahead of its own.
    */
   public void fillPropertyDescriptors(List<IPropertyDescriptor> propertyDescriptors) {
      for (int i = 0; i < PropertiesTable.length; i++) {
         PropertyDescriptor descriptor = (PropertyDescriptor) PropertiesTable[i][1];
         propertyDescriptors.add(descriptor);
         // Every descriptor is placed in the "Basic" category; setting it again on each call
         // changes nothing.
         descriptor.setCategory("Basic");
      }
   }

   protected ManagerItem getItem() {
      return item;
   }
}
