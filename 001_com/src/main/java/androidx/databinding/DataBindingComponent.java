package androidx.databinding;

/**
 * The app's binding component; the app declares no binding adapters of its own.
 */
public interface DataBindingComponent {
}
