/*
 * Station fragment type that adds no members to Observer.
 */
package com.solmelin.f45powerandroid.view.fragment;

import com.solmelin.f45powerandroid.helper.Observer;

public class StationFragment  extends Observer
{
}
