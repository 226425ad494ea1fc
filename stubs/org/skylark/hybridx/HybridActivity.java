// Stand-in for the hybrid container's page activity (the container itself is not served): shows the
// page named by the extras "uri", "params" and "options".
package org.skylark.hybridx;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class HybridActivity extends FragmentActivity {

    protected HybridContainer container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new HybridContainer(this);
        setContentView(container.getWebView());
        container.load(getIntent().getStringExtra("uri"), getIntent().getStringExtra("params"),
                getIntent().getStringExtra("options"));
    }

    @Override
    protected void onDestroy() {
        container.destroy();
        super.onDestroy();
    }
}
