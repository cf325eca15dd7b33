// Stand-in for androidx.lifecycle's ViewModelStore (renamed app.viewtag.ViewStore).
package app.viewtag;

public class ViewStore {
}
