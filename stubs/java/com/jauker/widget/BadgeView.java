// Stand-in for the BadgeView widget, which is not served: ui.activity.MainActivity only declares a field of this type.
package com.jauker.widget;

public class BadgeView {
}
