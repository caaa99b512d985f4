/*
 * Holds a dotted access path such as a.b.c split into layers and resolves it against a state. A
 * single name reads or writes a local variable directly. A longer path walks from a local variable
 * through object fields to the holder of the last element, which is then read or written with the
 * state's class scope.
 */
package de.lorvetia.fgscript;

import de.lorvetia.fgscript.variables.FGVFieldHolder;
import de.lorvetia.fgscript.variables.FGVObject;

public class FGOperationTarget {
	private String[] layers;
	private String path;
	private String lastPathElement;
	private boolean singlePathElement;
	
	public FGOperationTarget(String[] layers) {
		// The layers are copied, so later changes to the caller's array do not alter the target.
		// An empty array fails at the last-element lookup, so at least one layer is required.
		this.layers = new String[layers.length];
		System.arraycopy(layers, 0, this.layers, 0, layers.length);
		this.singlePathElement = (layers.length == 1);
		this.lastPathElement = layers[layers.length - 1];
		StringBuilder pathb = new StringBuilder();
		for(int i = 0;i < layers.length;i++) {
			pathb.append(layers[i]);
			if(i < layers.length - 1) {
				pathb.append(".");
			}
		}
		this.path = pathb.toString();
	}
	
	public int getLayerCount() {
		return layers.length;
	}
	
	public String getLayer(int index) {
		return layers[index];
	}

	public String getPath() {
		return path;
	}
	
	public String getLastPathElement() {
		return lastPathElement;
	}

	public boolean isSinglePathElement() {
		return singlePathElement;
	}
	
	public FGVFieldHolder getTopLevelObject(FGState state) {
		String currentLayer = layers[0];
		try {
			FGVFieldHolder obj = (FGVFieldHolder)state.getLocalVariable(layers[0]);
			// The loop stops before the last layer: for a.b.c it reads local a, then field b of a,
			// and returns b, leaving c to the caller.
			for(int i = 1;i < layers.length - 1;i++) {
				currentLayer = layers[i];
				obj = (FGVFieldHolder)((FGVObject)obj).getInstance().getFieldValue(layers[i]);
			}
			return obj;
		} catch(ClassCastException e) {
			throw new FGException("Trying to access variable or function of non-class type '" + currentLayer + "'");
		}
	}
	
	public void writeTo(FGState state, FGVariable value) {
		if(singlePathElement) {
			state.setLocalVariable(layers[0], value);
		} else {
			FGVFieldHolder tlo = getTopLevelObject(state);
			tlo.setElement(lastPathElement, value, state.getClassScope());
		}
	}
	
	public FGVariable readFrom(FGState state) {
		if(singlePathElement) {
			return state.getLocalVariable(layers[0]);
		} else {
			FGVFieldHolder tlo = getTopLevelObject(state);
			return tlo.getElement(lastPathElement, state.getClassScope());
		}
	}
}
