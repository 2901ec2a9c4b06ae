/*
 * Alert parameters holder: a title, a message and a list of button labels.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.List;

public class UIAlertParam {
    public String title;
    public String msg;
    public List<String> buttons;
}
