package io.dcloud.feature.uniapp.ui.action;

/** Stand-in for the uni-app runtime's component data type. */
public class AbsComponentData {
}
