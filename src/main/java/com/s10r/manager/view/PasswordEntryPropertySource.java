/*
 * Extends the item property source to cover a PasswordEntry. It lists the four base rows followed
 * by six entry rows, all in the "Basic" category. The ID row uses a hidden-text descriptor and the
 * password row a dialog-backed password descriptor, and both have a masking label provider, so the
 * sheet shows asterisks for them. URL can be edited as text; usage count, labels and last used are
 * read-only. Reads and writes check this class's IDs first and pass every other ID to the base
 * class.
 */
package com.s10r.manager.view;

import com.s10r.manager.model.PasswordEntry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class PasswordEntryPropertySource extends ManagerItemPropertySource {

   protected static final String PROPERTY_ID = "id"; //$NON-NLS-1$
   protected static final String PROPERTY_LAST_USED = "lastUsedDate"; //$NON-NLS-1$
   protected static final String PROPERTY_PASSWORD = "password"; //$NON-NLS-1$
   protected static final String PROPERTY_USAGE_CNT = "usageCnt"; //$NON-NLS-1$
   protected static final String PROPERTY_URL = "url"; //$NON-NLS-1$
   protected static final String PROPERTY_LABELS = "labels"; //$NON-NLS-1$

   /**
    * This class keeps its own table, separate from the private one in the base class.
    */
   private Object[][] PropertiesTable = null;

   public PasswordEntryPropertySource(PasswordEntry entry) {
      // The base constructor builds the four base rows before this table is filled.
      super(entry);
      PropertiesTable = new Object[][] { { PROPERTY_ID, createHiddenTextPropertyDescriptor(PROPERTY_ID, "id") }, { PROPERTY_URL,
            new TextPropertyDescriptor(PROPERTY_URL, "url") }, { PROPERTY_USAGE_CNT, new PropertyDescriptor(PROPERTY_USAGE_CNT, "usage count") },
            { PROPERTY_PASSWORD, createPasswordPropertyDescriptor(PROPERTY_PASSWORD, "password") },
            { PROPERTY_LABELS, new PropertyDescriptor(PROPERTY_LABELS, "labels") }, { PROPERTY_LAST_USED, new PropertyDescriptor(PROPERTY_LAST_USED, "last used") } };
   }

   /**
    * The masking label provider hides the password in the sheet, while the dialog cell editor is
    * used when the password is edited.
    */
   private PasswordPropertyDescriptor createPasswordPropertyDescriptor(Object id, String displayName) {
      PasswordPropertyDescriptor passDesc = new PasswordPropertyDescriptor(id, displayName);
      passDesc.setLabelProvider(new HiddenTextLabelProvider());
      return passDesc;
   }

   /**
    * The entry's ID is also shown masked and is edited through the hidden-text cell editor.
    */
   private HiddenTextPropertyDescriptor createHiddenTextPropertyDescriptor(Object id, String displayName) {
      HiddenTextPropertyDescriptor passDesc = new HiddenTextPropertyDescriptor(id, displayName);
      passDesc.setLabelProvider(new HiddenTextLabelProvider());
      return passDesc;
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
    */
   public IPropertyDescriptor[] getPropertyDescriptors() {
      List<IPropertyDescriptor> propertyDescriptors = new ArrayList<IPropertyDescriptor>();
      // The base rows come first, giving 4 + 6 = 10 descriptors in all, built fresh into a new
      // list on each call from the same descriptor instances.
      super.fillPropertyDescriptors(propertyDescriptors);
      for (int i = 0; i < PropertiesTable.length; i++) {
         PropertyDescriptor descriptor = (PropertyDescriptor) PropertiesTable[i][1];
         propertyDescriptors.add(descriptor);
         descriptor.setCategory("Basic");
      }
      return propertyDescriptors.toArray(new IPropertyDescriptor[propertyDescriptors.size()]);
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
    */
   public Object getPropertyValue(Object name) {
      // IDs of this class are checked first; anything else goes to the base class, which yields ""
      // for IDs it does not know.
      Object ret = "";
      if (name.equals(PROPERTY_LAST_USED)) {
         ret = getEntry().getLastUsed();
      } else if (name.equals(PROPERTY_ID)) {
         ret = getEntry().getId();
      } else if (name.equals(PROPERTY_PASSWORD)) {
         ret = getEntry().getPassword();
      } else if (name.equals(PROPERTY_USAGE_CNT)) {
         ret = getEntry().getUsageCnt();
      } else if (name.equals(PROPERTY_URL)) {
         ret = getEntry().getUrl();
      } else if (name.equals(PROPERTY_LABELS)) {
         ret = getEntry().getLabelsString();
      } else {
         ret = super.getPropertyValue(name);
      }
      // A null from any getter comes out as "".
      return ret == null ? "" : ret;
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
    */
   public void setPropertyValue(Object name, Object value) {
      if (name.equals(PROPERTY_ID)) {
         getEntry().setId((String) value);
         // Each write handled here stamps the entry's last-updated time, as the base class does
         // for name and description.
         getEntry().setLastUpdated();
      } else if (name.equals(PROPERTY_PASSWORD)) {
         getEntry().setPassword((String) value);
         getEntry().setLastUpdated();
      } else if (name.equals(PROPERTY_URL)) {
         getEntry().setUrl((String) value);
         getEntry().setLastUpdated();
      } else {
         // Name and description are handled by the base class; any other ID, including the
         // read-only rows, is logged there and ignored.
         super.setPropertyValue(name, value);
      }
   }

   private PasswordEntry getEntry() {
      // The constructor only accepts a PasswordEntry, so the stored item can be cast back to one.
      return (PasswordEntry) getItem();
   }
}
