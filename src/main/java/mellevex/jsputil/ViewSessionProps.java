package mellevex.jsputil;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.imtables.RelevantResult;
import mellevex.tables.TableParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * An object that is persisted between requests of the ViewSession. 
 * Mostly helps with selecting the main study, a study state keeping map, 
 * and a cache of the list of studies for a patient.
 * 
 */
public class ViewSessionProps implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private static final File LOGINDIR = new File(IMEnvBase.getEnv("LOGIN_TMP"));

	/**
	 * The studies opened in the view session.
	 */
	public final Set<String> m_openStudies = new HashSet<String>();
	
	/**
	 * One main study per patient.
	 */
	private final Set<String> m_mainStudies = new HashSet<String>();

	/**
	 * Cache of the studies of each patient, keyed by any of its studies.
	 * Null after unserialization and created again on demand.
	 */
	private transient Map<String, Set<String>> m_patientStudiesMap;
	
	/**
	 * The state of each known study, keyed by study.
	 */
	private Map<String, StudyState> m_studyStateMap = new HashMap<String, StudyState>();

	private final String m_viewSessionID;
	
	
	/**
	 * Prints a `# RefreshPatientFolder: study` line on the session output for each main study
	 * whose patient has a changed study.
	 * @throws SQLException
	 * @throws IOException
	 */
	public static void printViewSessionChanges(IMSession ims) throws FileNotFoundException, IOException, ClassNotFoundException, SQLException, IMException {
		ViewSessionProps vsp = readVSP(ims.imRequest.getVal("ViewSessionID"));
		if (vsp != null) {
			for (String mainStudy: vsp.checkStudyStatesMap(ims))
				ims.out.println("# RefreshPatientFolder: " + mainStudy);
			vsp.saveVSP();
		}
	}
	
	public static File getVspFile(String vsid) {
		return new File(LOGINDIR, vsid + ".prp");
	}
	
	/**
	 * Tells whether the view session ID names a single file directly inside the login folder.
	 */
	private static boolean isPlainVspName(String vsid) {
		String name = vsid + ".prp";
		return name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
	}
	
	public static ViewSessionProps readVSP(String vsid) throws FileNotFoundException, IOException, ClassNotFoundException {
		if (!isPlainVspName(vsid))
			return null;
		File prpFile = getVspFile(vsid);
		if (prpFile.exists()) {
			try (FileInputStream fis = new FileInputStream(prpFile); ObjectInputStream ois = new ObjectInputStream(fis)) {
				return (ViewSessionProps) ois.readObject();
			}
		}
		return null;
	}

	public ViewSessionProps(final String viewSessionID) {
		m_viewSessionID = viewSessionID;
	}

	public void saveVSP() throws IOException {
		if (!isPlainVspName(m_viewSessionID))
			throw new IOException("Invalid view session ID: " + m_viewSessionID);
		try (FileOutputStream fos = new FileOutputStream(getVspFile(m_viewSessionID)); ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			oos.writeObject(this);
		}
	}

	/**
	 * Fills the study state map with the states of all studies of a patient
	 * @param pat a study of the patient
	 * @param replace replace existing states too
	 * @throws SQLException
	 * @throws IMException
	 */
	public void fillStudyStatesMap(IMSession ims, String pat, boolean replace) throws SQLException, IMException
	{
		for(String study: getPatientStudies(pat)) {
			if (!replace && m_studyStateMap.containsKey(study))
				continue;
			m_studyStateMap.put(study, new StudyState(this, study, ims));
		}
	}
	/**
	 * Fills the study state map with the missing states of all studies of the given patients
	 * @param studies a study of each patient
	 * @throws SQLException
	 * @throws IMException
	 */
	public void fillStudyStatesMap(IMSession ims, Set<String> studies) throws SQLException, IMException {
		for(final String pat: studies)
			fillStudyStatesMap(ims, pat, false);
	}
	
	public StudyState getStudyState(final String study){
		return m_studyStateMap.get(study);
	}
	
	/**
	 * Compares old and new states of the known studies. The new states are kept, the old ones are discarded
	 * @param ims
	 * @return the main studies of the patients whose studies changed
	 * @throws SQLException 
	 */
	public Set<String> checkStudyStatesMap(IMSession ims) throws SQLException, IMException{
		Set<String> changedPatients = new HashSet<String>();
		if (m_mainStudies == null) // should not happen, but...
			return changedPatients;
		
		// rebuild the states into a new map
		Map<String, StudyState> refStateMap = m_studyStateMap;
		m_studyStateMap = new HashMap<String, StudyState>();
		fillStudyStatesMap(ims, refStateMap.keySet());

		// go through the patients
		nextPatient:
		for (final String pat: m_mainStudies) {
			// if one of its studies mismatches the new map,
			// then mark the patient as changed
			for(final String study: getPatientStudies(pat))
				if (!m_studyStateMap.containsKey(study)
				|| !m_studyStateMap.get(study).equals(refStateMap.get(study))) {
					changedPatients.add(pat);
					continue nextPatient;
				}
		}

		return changedPatients;
	}
	
	/**
	 * Returns all studies of the patient of the given study, cached per view session.
	 * @param pat a study of the patient
	 * @return studies
	 * @throws SQLException
	 * @throws IMException
	 */
	Set<String> getPatientStudies(String pat) throws SQLException,IMException {
		if (m_patientStudiesMap == null) 
			// always the case after unserialization
			m_patientStudiesMap = new HashMap<String, Set<String>>();

		if (!m_patientStudiesMap.containsKey(pat)) {
			IMSession isession = new IMSession("",false);
			TableParams tableParams = PriorToolbox.createTableParams(isession);
			tableParams.setPageSize(-1);
			Properties tableFilters = new Properties();
			tableFilters.setProperty("DRVD", "!\"shortcut\"");
			tableParams.setFilters(tableFilters);
			tableParams.setFields(new String[]{"SYUI","RPST"});

			RelevantResult result =	PriorToolbox.getPriorResult(isession, pat, tableParams, 1, null, false);

			// Create a set and map it from patient and all its studies
			Set<String> studies = new HashSet<String>();
			m_patientStudiesMap.put(pat, studies);
			while(result.next()){
				final String study = result.getValue("SYUI");
				studies.add(study); // collect study
				m_patientStudiesMap.put(study, studies);
			}
		}
		return new HashSet<String>(m_patientStudiesMap.get(pat)); // avoid external code to change our cache
	}

	/**
	 * Get the main study of the patient of the given study,
	 * making the given study the main one if there is none
	 * @return the main study of the patient
	 * @throws SQLException
	 * @throws IMException
	 */
	String getMainStudy(String pat) throws SQLException, IMException {
		Set<String> lS = getPatientStudies(pat); 
		lS.retainAll(m_mainStudies);
		if (lS.size() == 0) {
			// use the given study as main study, if there is no other
			m_mainStudies.add(pat);
			return pat;
		} else
			return lS.iterator().next();
	}

	/**
	 * Set the patient's new MainStudy, from new (currently visible) study.
	 * 
	 * @param study
	 * @throws SQLException
	 * @throws IMException
	 */
	public void setStudyMain(final String study) throws SQLException, IMException {
		final String mainStudy = getMainStudy(study);
		if (!mainStudy.equals(study)) {
			m_mainStudies.remove(mainStudy);
			m_mainStudies.add(study);
		}
	}
}
