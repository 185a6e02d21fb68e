/*
 * A contract for walking a view hierarchy. A traverser gives a view's info as JSON and feeds its
 * sub-views to a visitor, which gets the traverser back so it can go deeper.
 */
package viewtracking;

import android.view.View;

import org.json.JSONObject;

public interface ViewTraverser 
{
    public JSONObject getViewInfo(View view);

    public void traverse(View view, JSONObject viewInfo, ViewVisitor visitor,
                         boolean skipInvisible, boolean performAdditionalChecks);

    public interface ViewVisitor {
        public void visit(View view, ViewTraverser traverser, JSONObject viewInfo,
                          boolean hasWindowFocus);
    }
}
