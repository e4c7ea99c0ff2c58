/*
 * Declares no members; subclasses inherit AbstractActivity's behaviour unchanged.
 */
package com.elrezo.android.activities;

public abstract class AbstractNotAuthenticatedActivity extends AbstractActivity {

}
