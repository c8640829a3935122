// Stand-in: marks a member that native code calls.
package annotation;

public @interface UsedByNative {
}
