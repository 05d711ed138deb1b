// Stand-in for androidx.databinding's DataBindingComponent (databinding-runtime is served by no registry):
// the app's bindings only pass it along, so it carries no members.
package androidx.databinding;

public interface DataBindingComponent {
}
