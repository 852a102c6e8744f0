/*
 * Visitor over stored items; ItemLabel.accept calls visit(ItemLabel) with itself.
 */
package com.s10r.manager.model;

public interface DataVisitor {

	void visit(PasswordEntry passwordEntry);

  void visit(ItemLabel itemLabel);

}
