/*
 * Data for one dropdown row. The row text comes from label or, failing that, from a string
 * resource. An optional text colour resource, Selection state and a hasNext flag choose what
 * DropDownListItemView shows beside the text. subMenuItems holds the rows that DropDownHelper
 * opens in a new popup when this row is clicked. Fields a constructor does not take keep their
 * Java defaults: null, false or 0.
 */
package com.application.xeropan.ux.dropdown.model;

import java.util.List;

public class DropDownModel {

  /**
   * The three flags are independent. The row view tests for a checked checkbox first and a radio
   * button second, so with both flags set and checked true only the check icon shows.
   */
  public static class Selection {
    protected boolean isRadioButton;
    protected boolean isCheckbox;
    protected boolean isChecked;

    public Selection(boolean isRadioButton, boolean isCheckbox, boolean isChecked) {
      this.isRadioButton = isRadioButton;
      this.isCheckbox = isCheckbox;
      this.isChecked = isChecked;
    }

    public boolean isCheckbox() {
      return isCheckbox;
    }

    public boolean isChecked() {
      return isChecked;
    }

    public boolean isRadioButton() {
      return isRadioButton;
    }

    public void setCheckbox(boolean checkbox) {
      isCheckbox = checkbox;
    }

    public void setChecked(boolean checked) {
      isChecked = checked;
    }

    public void setRadioButton(boolean radioButton) {
      isRadioButton = radioButton;
    }
  }

    /**
     * No constructor sets this; it stays 0 unless setId is called.
     */
    protected int id;
    /**
     * Used for the row text only when label is null or empty.
     */
    protected int stringResId;
    protected String label;
    /**
     * Null or empty means a click on the row opens no sub-menu.
     */
    protected List<DropDownModel> subMenuItems;
    protected DropDownModel.Selection selection;
    /**
     * The row view reads this only when selection is null.
     */
    protected boolean hasNext;
    /**
     * A colour resource id passed to ContextCompat.getColor; 0 keeps the layout's own text colour.
     */
    protected int textColor;


    public DropDownModel(int stringResId, String label) {
      this.stringResId = stringResId;
      this.label = label;
    }

  public DropDownModel(int stringResId, String label, int textColor) {
    this.stringResId = stringResId;
    this.label = label;
    this.textColor = textColor;
  }

  /**
   * No label is set, so the row text always comes from stringResId.
   */
  public DropDownModel(int stringResId, boolean hasNext, DropDownModel.Selection selection, List<DropDownModel> subMenuItems) {
      this.stringResId = stringResId;
      this.subMenuItems = subMenuItems;
      this.hasNext = hasNext;
      this.selection = selection;
    }

    public DropDownModel(int stringResId, String label, boolean hasNext, DropDownModel.Selection selection) {
      this.stringResId = stringResId;
      this.label = label;
      this.hasNext = hasNext;
      this.selection = selection;
    }

    public int getId() {
      return id;
    }

    public String getLabel() {
      return label;
    }

    public DropDownModel.Selection getSelection() {
      return selection;
    }

    public int getStringResId() {
      return stringResId;
    }

    public List<DropDownModel> getSubMenuItems() {
      return subMenuItems;
    }

    public int getTextColor() {
      return textColor;
    }

    public boolean isHasNext() {
      return hasNext;
    }

    public void setHasNext(boolean hasNext) {
      this.hasNext = hasNext;
    }

    public void setId(int id) {
      this.id = id;
    }

    public void setLabel(String label) {
      this.label = label;
    }

    public void setSelection(DropDownModel.Selection selection) {
      this.selection = selection;
    }

    public void setStringResId(int stringResId) {
      this.stringResId = stringResId;
    }

    public void setSubMenuItems(List<DropDownModel> subMenuItems) {
      this.subMenuItems = subMenuItems;
    }

}
