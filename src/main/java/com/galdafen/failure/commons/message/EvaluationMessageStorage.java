/*
 * Records an evaluation failure under the location of the computable that raised it, using the
 * parent storage's grouping and de-duplication.
 */
package com.galdafen.failure.commons.message;

import com.galdafen.failure.commons.eval.Computable;
import com.galdafen.failure.commons.eval.EvaluationException;
import com.galdafen.failure.commons.location.ILocatable;

public class EvaluationMessageStorage extends LocatableMessageStorage {

	public void storeMessage(EvaluationException ev_e) {
		final Computable c = ev_e.getComputable();
		// A message needs a location as its key, so non-locatable computables are rejected.
		if( !(c instanceof ILocatable)) {
			throw new IllegalArgumentException("computable should have a location");
		}
		storeMessage(((ILocatable) c).getLocation(), ev_e.getMessage());
	}


}
