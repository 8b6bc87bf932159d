/*
 * Builds and runs a graph of filters: root starts a chain fed by the source texture, branch starts
 * a chain with no source input, and next appends to the most recently started chain, wiring the
 * previous filter's output into the new filter's input slot. root or branch must come before next,
 * since next reads the current chain. end names the filter whose framebuffer texture render
 * returns. render pushes the source texture into every root, draws the chains in the order they
 * were added, then draws the end filter.
 */
package com.ralretix.popphoto.effect;

import com.ralretix.popphoto.filter.BaseFilter;
import com.ralretix.popphoto.filter.FilterContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class FilterPipeline {

    private final static String TAG = "FilterPipeline";

    private List<BaseFilter> rootFilters = new ArrayList<>();
    private List<LinkedList<BaseFilter>> filterChains = new ArrayList<>();
    private BaseFilter endFilter;

    private int srcTextureId;

    /**
     * Filters already drawn in the current render call, so a filter that sits in several chains is
     * drawn once.
     */
    private HashSet<BaseFilter> finishRender = new HashSet<>();

    public int render(int srcTextureId) {
        this.srcTextureId = srcTextureId;
        for (BaseFilter filter : rootFilters) {
            filter.setInputTextureSource(0, srcTextureId);
        }
        for (LinkedList<BaseFilter> filterChain : filterChains) {
            // The last entry of each chain is not drawn in this loop; the end filter is drawn
            // separately afterwards.
            for (int i = 0; i < filterChain.size() - 1; i++) {
                if (!finishRender.contains(filterChain.get(i))) {
                    filterChain.get(i).render();
                    finishRender.add(filterChain.get(i));
                }
            }
        }
        // Drawn as final so it renders into its own framebuffer even without downstream filters,
        // giving a texture id to return instead of -1.
        int outputTextureId = endFilter.render(true);
        finishRender.clear();
        return outputTextureId;
    }

    public void resize(FilterContext filterContext) {
        for (LinkedList<BaseFilter> filterChain : filterChains) {
            for (int i = 0; i < filterChain.size(); i++) {
                filterChain.get(i).resetFBO(filterContext);
            }
        }

        endFilter.resetFBO(filterContext);
    }

    public void end(BaseFilter filter) {
        endFilter = filter;
    }

    public FilterPipeline next(BaseFilter filter, int index) {
        BaseFilter last = curChain.getLast();
        curChain.add(filter);
        filter.setInputTextureSource(index, last);
        return this;
    }

    public FilterPipeline next(BaseFilter filter) {
        BaseFilter last = curChain.getLast();
        curChain.add(filter);
        filter.setInputTextureSource(0, last);
        return this;
    }

    private LinkedList<BaseFilter> curChain;

    public FilterPipeline root(BaseFilter filter) {
        LinkedList<BaseFilter> chain = new LinkedList<>();
        filterChains.add(chain);
        chain.add(filter);
        rootFilters.add(filter);
        curChain = chain;
        return this;
    }

    public FilterPipeline branch(BaseFilter filter) {
        LinkedList<BaseFilter> chain = new LinkedList<>();
        filterChains.add(chain);
        chain.add(filter);
        curChain = chain;
        return this;
    }

    public void destroy() {
        if (endFilter != null) {
            // The source texture id is passed so that each filter deletes its other input textures
            // but keeps the caller's texture.
            endFilter.destroy(srcTextureId);
        }
        for (int i = 0; i < filterChains.size(); i++) {
            LinkedList<BaseFilter> filterChain = filterChains.get(i);
            for (BaseFilter filter : filterChain) {
                filter.destroy(srcTextureId);
            }
            filterChain.clear();
        }
        filterChains.clear();
        rootFilters.clear();
        finishRender.clear();
    }
}
