/*
 * Selects boxes from an ISO media box tree with a small slash-separated path language. evaluate
 * consumes one step per call and recurses on the rest. A leading slash climbs to the topmost
 * container, '..' moves to the parent, and any other step descends into matching children,
 * optionally picking one by index. A path that ends on a non-Box container is rejected.
 */
package com.taltaren.path;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NodePath {
    /**
     * A step is either exactly four characters or '..', optionally followed by a bracketed index.
     * The four characters are later used as a regex against box types, so '.' matches any
     * character.
     */
    static Pattern pattern = Pattern.compile("(....|\\.\\.)(\\[(.*)\\])?");
    
    private NodePath() {
        
    }
    
    public static List<Box> select(Box root, String n) {
        return select(root, n, false);
    }
    
    public static List<Box> select(Container root, String n) {
        return select(root, n, false);
    }
    
    private static List<Box> select(Container root, String n, boolean first) {
        return evaluate(root, n, first);
    }
    
    private static List<Box> select(Box root, String n, boolean first) {
        return evaluate(root, n, first);
    }    
    
    private static List<Box> evaluate(Object current, String n, boolean first) {
        List<Box> result = null;
        
        // an absolute path starts at the topmost container
        if (n.startsWith("/")) {
            n = n.substring(1);
            // Climbs parents until reaching an object that is not a Box, which is the root
            // container.
            while (current instanceof Box) {                
                current = ((Box) current).getParent();
            }
        }
        
        // Reached when the steps run out; ending on anything but a Box is rejected.
        if (n.length() == 0) {
            if (current instanceof Box) {
                result = Collections.singletonList((Box) current);
            } else {
                throw new RuntimeException("Result of path expression seems to be the root container. This is not allowed!");
            }
        } else {
            String rest = "";
            
            
            // Splits off the first step: for 'moov/trak[1]/mdia', n becomes 'moov' and rest
            // becomes 'trak[1]/mdia'.
            if (n.contains("/")) {
                rest = n.substring(n.indexOf('/')+1);
                n = n.substring(0, n.indexOf('/'));                 
            }
            
            Matcher m = pattern.matcher(n);
            if (! m.matches()) {
                throw new RuntimeException(n + " is invalid path.");
            }
            
            String id = m.group(1);
            
            if ("..".equals(id)) {
                result = current instanceof Box ? evaluate(((Box)current).getParent(),rest, first) : Collections.<Box>emptyList();
            } else {
                if (current instanceof Container) {
                    int pos = -1;
                    
                    if (m.group(2) != null) {
                        pos = Integer.parseInt(m.group(3));
                    }
                    
                    result = new LinkedList<Box>();
                    
                    // j counts only children whose type matches, so trak[1] means the second trak,
                    // not the second child.
                    int j=0; 
                    for (Box l: ((Container)current).getBoxes()) {
                        if (l.getType().matches(id)) {
                            if (pos == -1 || pos == j) {
                                result.addAll(select(l, rest, first));
                            }
                            
                            j++;
                        }
                        
                        // With an index, or when only the first hit is wanted, the scan stops at
                        // the first child that adds results. A matching child whose subtree yields
                        // nothing lets the scan continue.
                        if (first || pos >=0) {
                            if (!result.isEmpty()) {
                                break;
                            }
                        }
                    }
                    
                    
                } else {
                    // Named steps only descend from a Container. The returned list may be immutable.
                    result = Collections.<Box>emptyList();
                }
            }
        }
        
        return result;
    }
    
}
