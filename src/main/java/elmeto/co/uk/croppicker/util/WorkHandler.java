/*
 * Builds a one-line job summary: the location description, then each task's description and pay in
 * brackets, cut to 100 characters and trimmed.
 */
package elmeto.co.uk.croppicker.util;

import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;

public class WorkHandler {
	private static MyApplication myApp = MyApplication.getNMAConfig();

	public String buildJobDescription(JobInformation objJob) {
		String ret = objJob.getLocDesc() + " ";

		for (JobInformation.TaskInformation objTask : objJob.Tasks) {
			ret += "(";
			ret += objTask.getDescription() + " @ ";
			// Pay type 2 shows a formatted rate per unit, 3 fixed worker-rate text and 1 a rate
			// per hour. Any other type adds only the description.
			if (objTask.getPayType().intValue() == 2)
				ret += myApp.getCurrencyFromDouble(objTask.getRate()) + "/unit ";
			if (objTask.getPayType().intValue() == 3)
				ret += "worker rate/hour ";
			if (objTask.getPayType().intValue() == 1)
				ret += myApp.getCurrencyFromDouble(objTask.getRate()) + "/hour ";
			ret += ") ";
		}

		// The cut happens before the trim and may end mid-word.
		if (ret.length() > 100)
			ret = ret.substring(0, 100);

		return ret.trim();
	}
}
