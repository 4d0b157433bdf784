/*
 * Describes the attributes of one control as mapped by Simple XML, where every attribute is
 * optional. Unset strings stay null, unset ints stay 0, Compulsory stays true, and showPhoto stays
 * null. The input type string is turned into an enum on demand, and a view built for the control
 * can be attached afterwards.
 */
package com.galvanix.openitemsdk.helpers.communication;

import android.view.View;

import com.galvanix.openitemsdk.helpers.StringHelper;

import java.lang.ref.WeakReference;

import org.simpleframework.xml.Attribute;

public class TagInfo {

    @Attribute(required = false)
    public String name;

    @Attribute(name = "Title", required = false)
    public String title;

    @Attribute(name = "InputType", required = false)
    public String inputType;

    @Attribute(name = "Default", required = false)
    public String defaultValue;

    @Attribute(name = "GroupName", required = false)
    public String groupName;

    @Attribute(name = "Type", required = false)
    public String type;

    /**
     * Defaults to true when the attribute is missing. LookupItemContract rewrites "Required=" into
     * this "Compulsory" name before parsing.
     */
    @Attribute(name = "Compulsory", required = false)
    public Boolean required = true;

    @Attribute(name = "MaxLength", required = false)
    public int maxLength;

    @Attribute(name = "TextHeight", required = false)
    public int textHeight;

    @Attribute(name = "Warning", required = false)
    public String warning;

    @Attribute(name = "RegEx", required = false)
    public String regex;

    @Attribute(name = "ValidationMessage", required = false)
    public String validationMessage;

    @Attribute(name = "badge-value", required = false)
    public String badgevalue;

    @Attribute(name = "badge-color", required = false)
    public String badgecolor;

    @Attribute(name = "showPhoto", required = false)
    public Boolean showPhoto;

    @Attribute(name = "ShowHide", required = false)
    public String showHide;

    @Attribute(name = "ShowHideCondition", required = false)
    public String showHideCondition;

    /**
     * Not annotated, so it is not part of the XML. Being weak, it does not keep the attached view
     * alive.
     */
    public transient WeakReference<View> control;

    /**
     * Null or empty gives TEXT. Otherwise the string must exactly match an enum constant name,
     * case included, or valueOf throws IllegalArgumentException.
     */
    public EnumInputTypes getEnumInputType(){
        if(StringHelper.isNullOrEmpty(inputType)){
            return EnumInputTypes.TEXT;
        }
        return EnumInputTypes.valueOf(this.inputType);
    }
}
