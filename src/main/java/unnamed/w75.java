/*
 * Handles the "[*]" path token. For a Map node it visits each property name from
 * evaluationContext.a.q through d. For a List node it visits every index through c. Nodes of any
 * other type produce no results.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class w75 extends vd3 {

    @Override
    public void a(String currentPath, ud3 pathTokenizer, Object currentNode, e91 context) {
        ij0 evaluationContext = context.a;
        evaluationContext.a.getClass();
        if (currentNode instanceof Map) {
            Iterator it = evaluationContext.a.q(currentNode).iterator();
            while (it.hasNext()) {
                String property = (String) it.next();
                d(currentPath, currentNode, context, Collections.singletonList(property));
            }
            return;
        }
        evaluationContext.a.getClass();
        // Takes the List length from evaluationContext.a.u, not from List.size.
        if (currentNode instanceof List) {
            for (int i = 0; i < evaluationContext.a.u(currentNode); i++) {
                try {
                    c(i, currentPath, currentNode, context);
                } catch (pd3 e) {
                    if (evaluationContext.c.contains(xa3.REQUIRE_PROPERTIES)) {
                        throw e;
                    }
                }
            }
        }
    }

    @Override
    public String b() {
        return "[*]";
    }

    @Override
    public boolean g() {
        // Always false for this token.
        return false;
    }
}
