package android.support.v4.view;

// Stands in for the support library interface of this name, which SmartRefreshLayout 2.0.x (a
// pre-AndroidX build) tests views against; AndroidX views don't implement it.
public interface NestedScrollingChild {
}
