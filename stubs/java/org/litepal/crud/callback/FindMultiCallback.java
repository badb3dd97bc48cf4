// Replacement of LitePal's FindMultiCallback for this build: receives the rows of an asynchronous find.
package org.litepal.crud.callback;

import java.util.List;

public interface FindMultiCallback<T> {
    void onFinish(List<T> list);
}
