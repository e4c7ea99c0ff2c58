/*
 * Builds a list of Action objects from SAX events: each action element starts a fresh record
 * holding its type attribute, the confirm_text, text and url children fill in the other fields,
 * and the closing action tag appends the record. doStartDocument swaps in a new list for every
 * parse, and getData returns that list.
 */
package com.elrezo.android.manager;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class StartupActionsSaxHandler extends AbstractSaxhandler {

    private static final String ELEMENT_URL = "url";

    private static final String ELEMENT_TEXT = "text";

    private static final String ELEMENT_CONFIRM_TEXT = "confirm_text";

    private static final String ATTRIBUTE_TYPE = "type";

    private static final String ELEMENT_ACTION = "action";

    private List<Action> _actions;

    private String _confirmationText;

    private String _text;

    private String _url;

    private String _type;

    @Override
    public Object getData() {
        return getActions();

    }

    @Override
    public void doStartDocument() {
        setActions(new ArrayList<Action>());
    }

    @Override
    public void doStartElement(String namespaceURI, String localName, String qName, Attributes atts) {

        // Clearing here makes a missing child yield null rather than the previous action's value.
        if (ELEMENT_ACTION.equals(localName)) {
            clearActionData();
            _type = atts.getValue(ATTRIBUTE_TYPE);
        }
    }

    @Override
    protected void doEndElement(String elementName, String value) {

        // Child values are captured at their own end tags, so they are already set when the action
        // closes.
        if (ELEMENT_ACTION.equals(elementName)) {
            Action action = new Action(_type, _confirmationText, _text, _url);
            getActions().add(action);
        }

        if (ELEMENT_CONFIRM_TEXT.equals(elementName)) {
            _confirmationText = value;
        }

        if (ELEMENT_TEXT.equals(elementName)) {
            _text = value;
        }

        if (ELEMENT_URL.equals(elementName)) {
            _url = value;
        }
    }

    private void clearActionData() {
        _type = null;
        _confirmationText = null;
        _text = null;
        _url = null;

    }

    /**
     * Returns null until a parse has started.
     */
    public List<Action> getActions() {
        return _actions;
    }

    private void setActions(List<Action> actions) {
        this._actions = actions;
    }

}
