/*
 * Label that entries can carry; accept sends it to a visitor's label overload. Ordering and
 * hashing use the name without case, matching equals.
 */
package com.s10r.manager.model;

public class ItemLabel extends ManagerItem implements Comparable<ItemLabel> {

  public ItemLabel(String name) {
    super(name);
  }
  public void accept(DataVisitor visitor) {
    visitor.visit(this);
  }
  public String toString() {
    return "ItemLabel(name = " + getName() + ")";
  }
  public int compareTo(ItemLabel rhs) {
    return this.getName().compareToIgnoreCase(rhs.getName());
  }
  /**
   * Labels are told apart by name, ignoring case.
   */
  public boolean equals(Object obj) {
    return obj instanceof ItemLabel && getName().equalsIgnoreCase(((ItemLabel) obj).getName());
  }
  /**
   * Lowercasing keeps equal labels such as "Work" and "work" on the same hash code.
   */
  public int hashCode() {
    return getName().toLowerCase().hashCode();
  }


}
