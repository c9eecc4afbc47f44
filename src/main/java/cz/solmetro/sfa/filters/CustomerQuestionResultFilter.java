package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.SqlValue;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Part of the customer filter that keeps the customers with a given answer to a question in one
 * of their activities' questionnaires. All keeps every customer.
 */
public abstract class CustomerQuestionResultFilter implements Serializable
{
	private static final long serialVersionUID = 1L;

	public abstract IClause clauses();

	public abstract boolean isEmpty();

	public static class All extends CustomerQuestionResultFilter
	{
		private static final long serialVersionUID = 1L;

		@Override
		public IClause clauses()
		{
			return new ClauseCollection();
		}

		@Override
		public boolean isEmpty()
		{
			return true;
		}
	}

	public static class Selected extends CustomerQuestionResultFilter
	{
		private static final long serialVersionUID = 1L;

		public final UUID questionId;
		public final String questionText;
		public final SpecificFilter filter;

		public Selected(UUID questionId, String questionText, SpecificFilter filter)
		{
			this.questionId = questionId;
			this.questionText = questionText;
			this.filter = filter;
		}

		/**
		 * id IN (customers of activities whose questionnaire has a result of the question that
		 * passes the specific filter).
		 */
		@Override
		public IClause clauses()
		{
			return new FilterClause()
			{
				@Override
				public String getSql(String table, List<Object> args)
				{
					return column(table, "id") + " IN (SELECT A.customer_id FROM tblActivitySfa A"
							+ " JOIN tblActivityQuestionnaire AQ ON AQ.activity_uid = A.id"
							+ " JOIN tblQuestionResult QR ON QR.activity_questionnaire_uid = AQ.id"
							+ " WHERE QR.question_uid = " + value(questionId, args)
							+ " AND " + filter.getSql(args) + ")";
				}
			};
		}

		@Override
		public boolean isEmpty()
		{
			return false;
		}
	}

	/**
	 * The condition on the result row QR for one kind of question.
	 */
	public abstract static class SpecificFilter implements Serializable
	{
		private static final long serialVersionUID = 1L;

		abstract String getSql(List<Object> args);

		/**
		 * A parameter, or a literal when no parameter list is given.
		 */
		static String param(Object value, List<Object> args)
		{
			if (args == null)
			{
				return SqlValue.literal(value);
			}
			args.add(SqlValue.toDb(value));
			return "?";
		}

		/**
		 * The question was confirmed (answered).
		 */
		public static class ConfirmationFilter extends SpecificFilter
		{
			private static final long serialVersionUID = 1L;

			@Override
			String getSql(List<Object> args)
			{
				return "(QR.string_value <> '' OR QR.options_value <> '' OR QR.decimal_value IS NOT NULL)";
			}
		}

		/**
		 * A date answer, stored as the number yyyymmdd.
		 */
		public static class DateFilter extends SpecificFilter
		{
			private static final long serialVersionUID = 1L;
			public final SfaDate date;

			public DateFilter(SfaDate date)
			{
				this.date = date;
			}

			@Override
			String getSql(List<Object> args)
			{
				return "QR.decimal_value = " + param(date.getValue(), args);
			}
		}

		/**
		 * A text answer containing the text.
		 */
		public static class TextFilter extends SpecificFilter
		{
			private static final long serialVersionUID = 1L;
			public final String text;

			public TextFilter(String text)
			{
				this.text = text;
			}

			@Override
			String getSql(List<Object> args)
			{
				return "QR.string_value LIKE " + param("%" + text + "%", args);
			}
		}

		/**
		 * The chosen option of a one-option question.
		 */
		public static class OneOptionFilter extends SpecificFilter
		{
			private static final long serialVersionUID = 1L;
			public final String option;

			public OneOptionFilter(String option)
			{
				this.option = option;
			}

			@Override
			String getSql(List<Object> args)
			{
				return "QR.options_value = " + param(option, args);
			}
		}

		/**
		 * Every given option is among the chosen ones, which are stored separated by ";".
		 */
		public static class MoreOptionFilter extends SpecificFilter
		{
			private static final long serialVersionUID = 1L;
			public final ArrayList<String> options;

			public MoreOptionFilter(List<String> options)
			{
				this.options = new ArrayList<String>(options);
			}

			@Override
			String getSql(List<Object> args)
			{
				StringBuilder sql = new StringBuilder("(1 = 1");
				for (String option : options)
				{
					sql.append(" AND ';' || QR.options_value || ';' LIKE ").append(param("%;" + option + ";%", args));
				}
				return sql.append(")").toString();
			}
		}

		/**
		 * A yes/no answer, stored as 1 or 0.
		 */
		public static class BoolFilter extends SpecificFilter
		{
			private static final long serialVersionUID = 1L;
			public final Boolean value;

			public BoolFilter(Boolean value)
			{
				this.value = value;
			}

			@Override
			String getSql(List<Object> args)
			{
				return "QR.decimal_value = " + param(Boolean.TRUE.equals(value) ? 1L : 0L, args);
			}
		}

		public static class IntegerFilter extends SpecificFilter
		{
			private static final long serialVersionUID = 1L;
			public final Integer value;

			public IntegerFilter(Integer value)
			{
				this.value = value;
			}

			@Override
			String getSql(List<Object> args)
			{
				return "QR.decimal_value = " + param(value, args);
			}
		}

		public static class DecimalFilter extends SpecificFilter
		{
			private static final long serialVersionUID = 1L;
			public final SfaDecimal value;

			public DecimalFilter(SfaDecimal value)
			{
				this.value = value;
			}

			@Override
			String getSql(List<Object> args)
			{
				return "QR.decimal_value = " + param(value, args);
			}
		}
	}
}
