/*
 * Interface for reading child views, their indices and positions, and a parent end value.
 */
package unnamed;

import android.view.View;

public interface ChildViewHelper {
  View getChildAt(int index);

  int getParentEnd();

  int getChildCount();

  int indexOfChild(View view);

  int getPosition(View view);
}
