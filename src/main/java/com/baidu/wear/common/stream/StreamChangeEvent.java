/*
 * Collects one batch of stream changes as four maps keyed by id, entries and top-level items each
 * split into modified and removed, plus reorder and sort flags. The add methods return the event
 * so calls can be chained, and each keeps an id in at most one of its modified or removed maps,
 * with the latest call winning.
 */
package com.baidu.wear.common.stream;

import java.util.HashMap;
import java.util.Map;

public class StreamChangeEvent {
	
	private Map<StreamItemEntryId,StreamItemEntry> modifiedEntries;
	private Map<StreamItemId,StreamItem> modifiedTopLevel;
	
	private Map<StreamItemEntryId,StreamItemEntry> removedEntries;
	private Map<StreamItemId,StreamItem> removedTopLevel;
	
	private boolean sortChanged = false;	
	private StreamItemEntry lastModified;
	private StreamItemEntry lastRemoved;
	private boolean reorder = false;
	
	public StreamChangeEvent() {
		modifiedEntries = new HashMap<StreamItemEntryId,StreamItemEntry>();
		modifiedTopLevel = new HashMap<StreamItemId,StreamItem>();

		removedEntries = new HashMap<StreamItemEntryId,StreamItemEntry>();
		removedTopLevel = new HashMap<StreamItemId,StreamItem>();
	}

    /**
     * Returns the live internal map, not a copy, so a caller that changes it changes this event.
     */
    public Map<StreamItemEntryId,StreamItemEntry> getModifiedEntries() {
        return modifiedEntries;
    }
    
    public Map<StreamItemEntryId,StreamItemEntry> getRemovedEntries() {
        return removedEntries;
    }

	/**
	 * Only the four maps and the reorder flag count; an event with only sortChanged set reports no
	 * changes.
	 */
	public boolean hasChanges() {
		return !modifiedEntries.isEmpty() ||
				!removedEntries.isEmpty() ||
				!modifiedTopLevel.isEmpty() ||
				!removedTopLevel.isEmpty() ||
				reorder;
	}

	
	public StreamChangeEvent addModified(StreamItemEntry entry) {
		// Dropping the id from the removed map first keeps modified and removed disjoint; e.g.
		// addRemoved(e) then addModified(e) leaves e only in modifiedEntries.
		removedEntries.remove(entry.getEntryId());
		modifiedEntries.put(entry.getEntryId(),entry);
		lastModified = entry;
		return this;
	}
	
	public StreamChangeEvent addModifiedTopLevel(StreamItem item) {
		removedTopLevel.remove(item.getId());
		modifiedTopLevel.put(item.getId(), item);
		return this;
	}

	public StreamChangeEvent addRemoved(StreamItemEntry entry) {
		modifiedEntries.remove(entry.getEntryId());
		removedEntries.put(entry.getEntryId(), entry);
		lastRemoved = entry;
		return this;
	}
	
	/**
	 * Mirrors addRemoved for top-level items, but records no last-removed value.
	 */
	public StreamChangeEvent addRemovedTopLevel(StreamItem item) {
		modifiedTopLevel.remove(item.getId());
		removedTopLevel.put(item.getId(), item);		
		return this;
	}
	public StreamChangeEvent setSortChanged(boolean sortChanged) {
		this.sortChanged = sortChanged;
		return this;
	}

	
	public void setReorder(boolean reorder) {
		this.reorder = reorder;
	}

	@Override
	public String toString() {
		return describe(false);
	}
	
	/**
	 * With includeText false this gives only counts, e.g. "StreamChangeEvent[modified=1,
	 * removed=0, modifiedTop=0, removedTop=0, reorder=false]"; with true it adds, for each
	 * non-empty map, a heading and one indented line per id.
	 */
	public String describe(boolean includeText) {
		StringBuilder sb = new StringBuilder();
		sb.append("StreamChangeEvent[");
		sb.append("modified=" + modifiedEntries.size());
		sb.append(", removed=" + removedEntries.size());
		sb.append(", modifiedTop=" + modifiedTopLevel.size());
		sb.append(", removedTop=" + removedTopLevel.size());
		sb.append(", reorder=" + reorder);
		sb.append("]");
		
		if (includeText) {
    		if (!modifiedEntries.isEmpty()) {
    		    sb.append("\n  modified:");
    		    for (StreamItemEntryId s : modifiedEntries.keySet()) {
    		        sb.append("\n" +"    "+ s);
                }
    		}
    
    		if (!removedEntries.isEmpty()) {
    		    sb.append("\n  removed:");
                for (StreamItemEntryId s : removedEntries.keySet()) {
                    sb.append("\n" +"    "+ s);
                }
    		}
    
    		if (!modifiedTopLevel.isEmpty()) {
    		    sb.append("\n  modifiedTopLevel:");
                for (StreamItemId s : modifiedTopLevel.keySet()) {
                    sb.append("\n" +"    "+ s);
                }
    		}
    		
            if (!removedTopLevel.isEmpty()) {
                sb.append("\n  removedTopLevel:");
                for (StreamItemId s : removedTopLevel.keySet()) {
                    sb.append("\n" +"    " + s);
                }
            }
		}
		return sb.toString();

	}


}
