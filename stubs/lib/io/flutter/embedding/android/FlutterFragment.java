// Stand-in for the Flutter embedding (not served by any registry): the fragment that would render the
// Dart page of a cached engine. The Dart page is not rebuilt, so it shows a plain empty view; like the
// real one it needs the engine to be in FlutterEngineCache when it is attached.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterFragment extends Fragment {
    protected static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";

    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        String engineId = getArguments() == null ? null : getArguments().getString(ARG_CACHED_ENGINE_ID);
        if (FlutterEngineCache.getInstance().get(engineId) == null) {
            throw new IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '"
                    + engineId + "'");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public static class CachedEngineFragmentBuilder {
        private final String engineId;

        protected CachedEngineFragmentBuilder(String engineId) {
            this.engineId = engineId;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            FlutterFragment fragment = new FlutterFragment();
            Bundle args = new Bundle();
            args.putString(ARG_CACHED_ENGINE_ID, engineId);
            fragment.setArguments(args);
            return (T) fragment;
        }
    }
}
