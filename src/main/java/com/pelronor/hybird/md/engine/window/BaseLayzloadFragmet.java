/*
 * Abstract BaseFragment subclass that adds no members, so subclasses inherit BaseFragment
 * behaviour unchanged.
 */
package com.pelronor.hybird.md.engine.window;

public abstract class BaseLayzloadFragmet extends BaseFragment {
}
