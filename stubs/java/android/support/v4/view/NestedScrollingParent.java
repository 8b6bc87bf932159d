package android.support.v4.view;

// Stands in for the support library's NestedScrollingParent, which SmartRefreshLayout 2.0.x (a
// pre-AndroidX build) implements; the layout brings its own methods.
public interface NestedScrollingParent {
}
