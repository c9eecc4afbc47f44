/*
 * Builds the query clauses for questionnaires: the base criteria and, when customerIdInScope is
 * set, a ScopeHoldsCustomerFilter for the questionnaire server type. That clause matches the owner
 * of the scope against tblQuestionnaire.id; without a customer its slot is null.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Questionnaire;

import java.io.Serializable;
import java.util.UUID;

/**
 * Questionnaires whose customer scope takes in the customer.
 */
public class QuestionnaireFilter extends DaoFilterBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	public UUID customerIdInScope;

	@Override
	public IClause[] getFilter()
	{
		// The owner column is qualified with its table because ScopeHoldsCustomerFilter places it
		// inside its own EXISTS subquery, where it must point back to the outer questionnaire row.
		return new IClause[] {
			new ClauseCollection(super.getFilter()),
			customerIdInScope == null ? null : new ScopeHoldsCustomerFilter(SfaApp.getInstance().getServerType(Questionnaire.class), "tblQuestionnaire.id", customerIdInScope)
		};
	}
}
