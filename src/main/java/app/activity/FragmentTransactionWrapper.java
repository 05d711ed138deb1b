/*
 * Decorates another FragmentTransaction by forwarding each overridden call to it. Builder calls
 * return the wrapper itself, so a chain keeps going through it. The exceptions are runOnCommit and
 * setReorderingAllowed, which return whatever the wrapped transaction returns. The commit calls
 * perform the wrapped transaction's commit and pass back its result. Fragment operations are
 * recorded on the wrapped transaction, not on this object.
 */
package app.activity;

import android.annotation.TargetApi;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class FragmentTransactionWrapper extends FragmentTransaction {
  public final FragmentTransaction transaction;

  public FragmentTransactionWrapper(FragmentTransaction t) {
    // Failing here points at the construction site rather than at the first forwarded call.
    if (t == null) throw new NullPointerException("transaction == null");
    this.transaction = t;
  }

  @Override
  public FragmentTransaction add(int containerViewId, Fragment fragment) {
    transaction.add(containerViewId, fragment);
    // Returning this rather than the delegate's result keeps later chained calls passing through
    // the wrapper.
    return this;
  }

  @Override
  public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
    transaction.add(containerViewId, fragment, tag);
    return this;
  }

  @Override
  public FragmentTransaction add(Fragment fragment, String tag) {
    transaction.add(fragment, tag);
    return this;
  }

  @Override
  public FragmentTransaction addToBackStack(String name) {
    transaction.addToBackStack(name);
    return this;
  }

  @Override
  public int commit() {
    // The value returned is the wrapped transaction's commit result, passed back unchanged.
    return transaction.commit();
  }

  @Override
  public int commitAllowingStateLoss() {
    return transaction.commitAllowingStateLoss();
  }

  @Override
  @TargetApi(24)
  public void commitNow() {
    // TargetApi only silences lint for API 24 and adds no runtime version check.
    transaction.commitNow();
  }

  @Override
  @TargetApi(24)
  public void commitNowAllowingStateLoss() {
    transaction.commitNowAllowingStateLoss();
  }

  @Override
  public FragmentTransaction disallowAddToBackStack() {
    transaction.disallowAddToBackStack();
    return this;
  }

  @Override
  public FragmentTransaction attach(Fragment fragment) {
    transaction.attach(fragment);
    return this;
  }

  @Override
  public FragmentTransaction detach(Fragment fragment) {
    transaction.detach(fragment);
    return this;
  }

  @Override
  public FragmentTransaction setPrimaryNavigationFragment(Fragment fragment) {
    transaction.setPrimaryNavigationFragment(fragment);
    return this;
  }

  @Override
  public FragmentTransaction hide(Fragment fragment) {
    transaction.hide(fragment);
    return this;

  }

  @Override
  public FragmentTransaction remove(Fragment fragment) {
    transaction.remove(fragment);
    return this;

  }

  @Override
  public FragmentTransaction replace(int containerViewId, Fragment fragment) {
    transaction.replace(containerViewId, fragment);
    return this;

  }

  @Override
  public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
    transaction.replace(containerViewId, fragment, tag);
    return this;

  }

  @Override
  @RequiresApi
  public FragmentTransaction runOnCommit(Runnable r) {
    // Unlike most builder calls here, this returns the wrapped transaction's result, so calls
    // chained after it go to that transaction directly.
    return transaction.runOnCommit(r);
  }

  @Override
  public FragmentTransaction setCustomAnimations(int transition, int styleRes) {
    transaction.setCustomAnimations(transition, styleRes);
    return this;
  }

  @Override
  public FragmentTransaction setCustomAnimations(int style, int allowEnter, int allowAnim, int style2) {
    // The four arguments are passed through in the same order.
    transaction.setCustomAnimations(style, allowEnter, allowAnim, style2);
    return this;
  }

  @Override
  public String toString() {
    // Example output: "FragmentTransactionWrapper [" followed by the wrapped transaction's own
    // toString and then "]".
    return "FragmentTransactionWrapper [" + transaction + "]";
  }

  @Override
  @RequiresApi
  public FragmentTransaction setReorderingAllowed(boolean reorderingAllowed) {
    // As with runOnCommit, the wrapped transaction's return value is passed back instead of this.
    return transaction.setReorderingAllowed(reorderingAllowed);
  }

  @Override
  public FragmentTransaction setTransition(int transition) {
    transaction.setTransition(transition);
    return this;
  }

  @Override
  public FragmentTransaction show(Fragment fragment) {
    transaction.show(fragment);
    return this;
  }
}
