/*
 * Stand-in type for the pre-AndroidX support library's Fragment, which is not served here. Glide 3
 * declares with(...) overloads for it, and javac needs the type to choose between them; nothing in
 * the app uses it.
 */
package android.support.v4.app;

public class Fragment {
}
