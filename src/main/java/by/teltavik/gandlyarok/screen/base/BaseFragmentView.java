/*
 * Marker view type for fragments; it adds nothing to BaseView.
 */
package by.teltavik.gandlyarok.screen.base;

interface BaseFragmentView extends BaseView {
}
