/*
 * Builds the data and HTML that report-generation table pages show: the `@ProgramCallable` methods
 * return id lists of reports, templates and output formats after a license check, and the
 * `Vector<String>` methods return one HTML cell string per table row. Each cell-building entry
 * point opens a frame context in try-with-resources and hands off to a private builder. The
 * builder unpacks the packed arguments, reads `objectList` and `paramList`, queries
 * `CATRgnReportServices` or `DomainObject.getInfo`, and composes markup. Shared helpers supply
 * status icons, labels, hover tooltips and the `jsString`, `urlParam` and `htmlText` escapers.
 * Rows pass through a builder one at a time, and each builder method adds one cell per row it
 * walks.
 */
import com.dassault_systemes.catrgn.constants.SystemReportGenerationConstants;
import com.dassault_systemes.catrgn.engine.report.generation.util.JobUtil;
import com.dassault_systemes.catrgn.engine.report.generation.util.RGNUtil;
import com.dassault_systemes.catrgn.i18n.HardcodedString;
import com.dassault_systemes.catrgn.i18n.I18nContext;
import com.dassault_systemes.catrgn.i18n.I18nUtil;
import com.dassault_systemes.catrgn.pervasive.log.SystemReportGenerationLogger;
import com.dassault_systemes.catrgn.reportNav.services.CATRgnReportServices;
import com.dassault_systemes.catrgn.reportNav.services.CATRgnReportServices.UnreachableObjectException;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport.GenerationStatus;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport.GenerationStatus.Status;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport.ReportStatus;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate.TemplateParameter;
import com.dassault_systemes.catrgn.services.util.misc.LicenseServices;
import com.dassault_systemes.catrgn.services.util.nls.I18nServerContext;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.common.VCDocument;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.framework.ui.ProgramCallable;
import com.matrixone.apps.framework.ui.UIRTEUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Declares no fields, so instances carry no state between calls and every method works only from
 * its arguments and the services it calls.
 */
public class CATRgnReport_mxJPO {

	/**
	 * Receives the context and argument array when the object is created but stores neither; all
	 * work happens in the called methods.
	 */
	public CATRgnReport_mxJPO(Context context, String[] args) throws Exception {

	}

	/**
	 * Method to check RGN access.
	 * 
	 * @param ctx  Context
	 * @param args Arguments
	 */
	public static Boolean rgnAccessCheck(Context ctx, String[] args) throws Exception {
		// Returns true whenever the license check comes back normally; a failed check does not
		// yield false but propagates the exception it throws.
		LicenseServices.rgnAccessCheck(ctx);
		return true;
	}

	public static Boolean rgnBackgrounModeCheck(Context ctx, String[] args) {
		// Reads the current background-generation switch; the method below returns its negation,
		// so for one setting exactly one of the two checks is true.
		return JobUtil.isBackgroundGenerationEnabled();
	}

	public static Boolean rgnInteractiveModeCheck(Context ctx, String[] args) {
		return !JobUtil.isBackgroundGenerationEnabled();
	}

	/**
	 * Query all reports
	 * 
	 * @param ctx  Context
	 * @param args Arguments
	 */
	@ProgramCallable
	public MapList getReports(Context ctx, String[] args) throws Exception {
		// The license check runs before the try block, so a license failure propagates without
		// going through the logging catch below.
		LicenseServices.rgrCheck(ctx);
		// The frame context is closed when the query finishes, even if it throws; the catch logs
		// the exception and rethrows the same one, so callers still see the failure.
		try (Context context = ctx.getFrameContext("emxCATRgnReport")) {
			return CATRgnReportServices.getAllReportIds(context);
		} catch (Exception e) {
			SystemReportGenerationLogger.error(e);
			throw e;
		}
	}

	/**
	 * Query the owned reports
	 * 
	 * @param ctx  Context
	 * @param args Arguments
	 */
	@ProgramCallable
	public MapList getOwnedReports(Context ctx, String[] args) throws Exception {
		LicenseServices.rgrCheck(ctx);
		try (Context context = ctx.getFrameContext("emxCATRgnReport")) {
			return CATRgnReportServices.getOwnedReportIds(context);
		} catch (Exception e) {
			SystemReportGenerationLogger.error(e);
			throw e;
		}
	}

	/**
	 * Query the RGR reports to be displayed in the populated project context
	 * 
	 * @param ctx  Context
	 * @param args Arguments
	 */
	@ProgramCallable
	public MapList getProjectReports(Context ctx, String[] args) throws Exception {
		LicenseServices.rgrCheck(ctx);
		try (Context context = ctx.getFrameContext("emxCATRgnReport")) {
			// Follows the same check, frame-context and log-and-rethrow sequence as `getReports`;
			// only the service query differs.
			return CATRgnReportServices.getProjectReportIds(context);
		} catch (Exception e) {
			SystemReportGenerationLogger.error(e);
			throw e;
		}
	}

	/**
	 * Chooses the language tag in a fixed order of precedence: the `localeObj` inside `paramList`,
	 * then `languageStr`, then the context locale. For example, a `paramList` locale of French
	 * (France) yields "fr-FR", while no `paramList` and a `languageStr` of "de" yields "de". Any
	 * `paramList` present must hold a `localeObj`, because its tag is read without a null check.
	 */
	private String getLanguage(Context context, HashMap<Object, Object> programMap) {
		HashMap<?, ?> paramList = (HashMap<?, ?>) programMap.get("paramList");
		String language = null;
		if (paramList != null) {
			language = ((Locale) paramList.get("localeObj")).toLanguageTag();
		}
		if (language == null) {
			language = (String) programMap.get("languageStr");
		}
		return language != null ? language : context.getLocale().toLanguageTag();
	}

	/**
	 * Query all RGD templates
	 * 
	 * @param context Context
	 * @param args    Arguments
	 */
	@ProgramCallable
	public MapList getReportModels(Context context, String[] args) throws MatrixException {
		// Template queries use `rgdCheck` rather than `rgrCheck` and run on the given context
		// without a frame context or logging, so a failed check or query propagates directly.
		LicenseServices.rgdCheck(context);
		return CATRgnReportServices.getAllTemplateIds(context);
	}

	/**
	 * Query the owned RGD templates
	 * 
	 * @param context Context
	 * @param args    Arguments
	 */
	@ProgramCallable
	public MapList getOwnedReportModels(Context context, String[] args) throws MatrixException {
		LicenseServices.rgdCheck(context);
		return CATRgnReportServices.getOwnedTemplateIds(context);
	}

	/**
	 * Query the RGD templates to be displayed in the populated project context
	 * 
	 * @param context Context
	 * @param args    Arguments
	 */
	@ProgramCallable
	public MapList getProjectReportModels(Context context, String[] args) throws MatrixException {
		LicenseServices.rgdCheck(context);
		return CATRgnReportServices.getProjectTemplateIds(context);
	}

	/**
	 * Query all RGR templates
	 * 
	 * @param context Context
	 * @param args    Arguments
	 */
	@ProgramCallable
	public MapList getReportTemplates(Context context, String[] args) throws Exception {
		// Output-format queries use the same `rgrCheck` as the report queries, but unlike those
		// they skip the frame context and the logging catch.
		LicenseServices.rgrCheck(context);
		return CATRgnReportServices.getAllOutputFormatIds(context);
	}

	/**
	 * Query the owned RGR templates
	 * 
	 * @param context Context
	 * @param args    Arguments
	 */
	@ProgramCallable
	public MapList getOwnedReportTemplates(Context context, String[] args) throws MatrixException {
		LicenseServices.rgrCheck(context);
		return CATRgnReportServices.getOwnedOutputFormatIds(context);
	}

	/**
	 * Query the RGR templates to be displayed in the populated project context
	 * 
	 * @param context Context
	 * @param args    Arguments
	 */
	@ProgramCallable
	public MapList getProjectReportTemplates(Context context, String[] args) throws MatrixException {
		LicenseServices.rgrCheck(context);
		return CATRgnReportServices.getProjectOutputFormatIds(context);
	}

	/**
	 * Get all report actions
	 * 
	 * @param ctx  Context
	 * @param args Arguments
	 */
	public Vector<String> getReportActions(Context ctx, String[] args) throws Exception {
		// Keeps the frame context open only while the cells are built, then closes it before the
		// vector is returned.
		try (Context context = ctx.getFrameContext("emxCATRgnReport")) {
			return basicReportActions(context, args);
		}
	}

	@SuppressWarnings("unchecked")
	private Vector<String> basicReportActions(Context context, String[] args) throws Exception {
		// Returns one cell per row of `objectList`, in the same order. A missing or empty list
		// returns an empty vector, but `paramList` is still read first, so it must be present.
		Vector<String> vResponse = new Vector<>();

		HashMap<Object, Object> programMap = (HashMap<Object, Object>) JPO.unpackArgs(args);
		MapList mapList = (MapList) programMap.get("objectList");
		Map<?, ?> paramMap = (Map<?, ?>) programMap.get("paramList");

		// The services object carries the language chosen by `getLanguage`; all report lookups
		// below go through it.
		CATRgnReportServices reportServices = new CATRgnReportServices(context, getLanguage(context, programMap));

		// Only the presence of the key matters: any non-null value, even the string "false",
		// switches to the plain variant without links and hover tooltips.
		boolean reportFormat = false;
		if (paramMap.get("reportFormat") != null) {
			reportFormat = true;
		}
		Locale locale = (Locale) paramMap.get("localeObj");
		I18nServerContext i18nContext = new I18nServerContext(context, locale);

		// Item Loop
		if (mapList != null && mapList.size() > 0) {
			try {
				// Retrieve report Document ids
				String[] reportIds = new String[mapList.size()];
				for (int i = 0; i < mapList.size(); i++) {
					// Each row map must carry its object id; the array keeps the row order, and
					// the outer loop later walks it to emit cells in that order.
					reportIds[i] = (String) ((Map<?, ?>) mapList.get(i)).get(DomainConstants.SELECT_ID);
				}

				// Get Previous generated fileId
				HashMap<String, String> generatedDocumentIds = reportServices
						.getGeneratedDocumentOidsOfReportOids(reportIds);

				// Null ids are dropped, so `getInfo` is asked only about existing documents. The
				// position of an id in this list is later used as the index into `docInfos`, so
				// the code relies on `getInfo` returning maps in the same order as the ids it
				// receives.
				ArrayList<String> generatedDocumentIdList = new ArrayList<>();
				for (String documentId : generatedDocumentIds.values()) {
					if (documentId != null) {
						generatedDocumentIdList.add(documentId);
					}
				}
				String[] generatedDocumentIdArray = new String[generatedDocumentIdList.size()];
				generatedDocumentIdList.toArray(generatedDocumentIdArray);

				// Get document Informations
				MapList docInfos = DomainObject.getInfo(context, generatedDocumentIdArray, getDocumentInfoSelect());

				for (String reportId : reportIds) {
					StringBuilder cellHTML = new StringBuilder(1256);

					String generatedFileId = generatedDocumentIds.get(reportId);
					// Yields -1 when the report has no generated document, because nulls were
					// filtered out of the list. For example, with documents "D1" and "D2" listed,
					// report ids mapping to "D2" and to null give indexes 1 and -1.
					int generatedFileIdIndex = generatedDocumentIdList.indexOf(generatedFileId);
					try {
						// Throws `UnreachableObjectException` when the report cannot be read,
						// which the catch below turns into a blank cell.
						CATRgnIReport report = reportServices.getReportWithInputs(reportId);

						GenerationStatus genStatus = report.getGenerationStatus();
						ReportStatus reportStatus = report.getReportStatus();

						// No usable document: the cell shows only the status icon and label,
						// because a null document id makes `getUpToDateContent` print the label
						// instead of a link. The generation status link follows.
						if (generatedFileId == null || generatedFileIdIndex < 0) {
							/* Previous generation never occurred. */
							if (reportFormat) {
								cellHTML.append(getUpToDateContent(i18nContext, "", null, reportStatus, genStatus, reportFormat));
							} else {
								printCellWithTooltip(cellHTML,
										getUpToDateContent(i18nContext, "", null, reportStatus, genStatus, reportFormat),
										getReportTooltipInformation(context, i18nContext, report, reportStatus, genStatus));
							}
							printReportGenerationStatus(context, i18nContext, cellHTML, report, genStatus);
						} else {
							// The expected attachment name is derived from the template and the
							// report's configured file name; it must match one of the document's
							// file names to offer a download.
							String docFileName = reportServices.getReportFileName(report.getTemplateId(),
									report.getFileName());

							Map<?, ?> docInfo = (Map<?, ?>) docInfos.get(generatedFileIdIndex);
							StringList fileNames = (StringList) docInfo.get(DomainConstants.SELECT_FILE_NAME);

							// The position found here also selects the matching entries in the
							// version, version-id and format lists, which the code reads as
							// parallel lists with one entry per file.
							int docFileNameIndex = fileNames.indexOf(docFileName);

							// When no file matches the configured name, the name derived from the
							// report name is tried instead. The status is forced to `NotUpToDate`,
							// so the icon and label show the report as stale even if the service
							// reported it current.
							if (docFileNameIndex < 0) {
								// Fall back on the file named after the report
								docFileName = reportServices.getReportFileName(report.getTemplateId(),
										report.getName());
								docFileNameIndex = fileNames.indexOf(docFileName);
								reportStatus = ReportStatus.NotUpToDate;
							}
							String documentType = (String) docInfo.get(DomainConstants.SELECT_TYPE);
							String baseType = CommonDocument.getParentType(context, documentType);
							// Only documents whose parent type is the common documents type get
							// content; for any other type the cell holds just the trailing space
							// added after the try block.
							if (CommonDocument.TYPE_DOCUMENTS.equals(baseType)) {
								// The document is opened to read its Title attribute and closed
								// once the title cell is written. An empty or null title falls
								// back to the object name.
								DomainObject document = DomainObject.newInstance(context, generatedFileId);
								document.open(context);
								// Column Title
								String name = document.getAttributeValue(context, DomainConstants.ATTRIBUTE_TITLE);
								if (name == null || name.isEmpty()) {
									name = document.getName();
								}
								// Set the report title
								String upToDateContent = getUpToDateContent(i18nContext, name, generatedFileId,
										reportStatus, genStatus, reportFormat);
								if (reportFormat) { // print the name
									cellHTML.append(upToDateContent);
								} else {
									printCellWithTooltip(cellHTML, upToDateContent, getReportTooltipInformation(
											context, i18nContext, report, reportStatus, genStatus));
								}

								document.close(context);

								// The download section needs a matched file; if neither candidate
								// name was found, only the generation status is shown.
								if (docFileNameIndex >= 0) {

									StringList selVersion = (StringList) docInfo
											.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
									String selVersionReference = selVersion.get(docFileNameIndex);

									StringList fileIdList = (StringList) docInfo
											.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID);
									String fileIdReference = fileIdList.get(docFileNameIndex);

									StringList formatList = (StringList) docInfo.get("format.file.format");
									String format = formatList.get(docFileNameIndex);
									// Without download permission nothing is appended here, so the
									// cell keeps only its title part.
									if (CommonDocument.canDownload(context, docInfo)) {
										Status status = genStatus.status();
										String downloadTooltip = I18nUtil.STR_DOWNLOAD_TOOLTIP.get(i18nContext);
										// In plain mode, `Succeeded` prints the file name and an
										// unlinked icon. Any other status prints its status image
										// and job text, which for `None` are both empty, so
										// nothing is added.
										if (reportFormat) {
											if (status == Status.Succeeded) {
												cellHTML.append(htmlText(docFileName));
												cellHTML.append(
														"<img border='0' src='../common/images/iconActionDownload.gif' alt=\"");
												cellHTML.append(downloadTooltip);
												cellHTML.append(" ");
												cellHTML.append(htmlText(docFileName));
												cellHTML.append("\"></img>");

											} else {
												cellHTML.append(getGenerationStatusImg(status));
												cellHTML.append(
														getJobCurrentDisplay(context, i18nContext, genStatus));
											}
										} else if (status == Status.None || status == Status.Succeeded) {
											// The `callCheckout` arguments are positional:
											// document id, action, file name and format escaped
											// with `jsString`, the version appended as a bare
											// script value, and the file version id as a quoted
											// string.
											cellHTML.append(
													"<a href=\"javascript:callCheckout('");
											cellHTML.append(generatedFileId);
											cellHTML.append("','download','");
											cellHTML.append(jsString(docFileName));
											cellHTML.append("','");
											cellHTML.append(jsString(format));
											cellHTML.append(
													"',null,null,null,null,'null',");
											cellHTML.append(selVersionReference);
											cellHTML.append(
													",null,null, null,null, null,null ,null,null, null, '");
											cellHTML.append(fileIdReference);
											cellHTML.append("');\">");
											cellHTML.append(
													"<img border='0' src='../common/images/iconActionDownload.gif' alt=\"");
											cellHTML.append(downloadTooltip);
											cellHTML.append(" ");
											cellHTML.append(htmlText(docFileName));
											cellHTML.append("\" title=\"");
											cellHTML.append(downloadTooltip);
											cellHTML.append(" ");
											cellHTML.append(htmlText(docFileName));
											cellHTML.append("\"></img>");
											cellHTML.append(htmlText(docFileName));

											cellHTML.append("</a>");
										} else {
											printReportGenerationStatus(context, i18nContext, cellHTML, report, genStatus);
										}
									}

								} else {
									printReportGenerationStatus(context, i18nContext, cellHTML, report, genStatus);
								}
							}
						}
					} catch (UnreachableObjectException e) {
						cellHTML.append("&#160;"); // Display as blank, the user does not have access
					} catch (Exception e) {
						e.printStackTrace();
						if (SystemReportGenerationConstants.IS_DEBUG) {
							throw e;
						}
					}

					// Every cell ends with a non-breaking space, so no row returns an empty
					// string.
					cellHTML.append("&#160;");
					vResponse.add(cellHTML.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		return vResponse;
	}

	/**
	 * Builds a new select list on each call, used by both action builders. The access, lock and
	 * version selects fill the maps handed to the `CommonDocument` and `VCDocument` permission
	 * checks. File names, formats and active versions are read from those maps as lists.
	 */
	private StringList getDocumentInfoSelect() {
		StringList docInfoSelect = new StringList();
		docInfoSelect.add(DomainConstants.SELECT_ID);
		docInfoSelect.add(DomainConstants.SELECT_TYPE);
		docInfoSelect.add(DomainConstants.SELECT_REVISION);
		docInfoSelect.add(CommonDocument.SELECT_SUSPEND_VERSIONING);
		docInfoSelect.add("current.access[checkout]");
		docInfoSelect.add("current.access[checkin]");
		docInfoSelect.add(CommonDocument.SELECT_FILE_NAMES_OF_ACTIVE_VERSION);
		docInfoSelect.add(DomainConstants.SELECT_FILE_NAME);
		docInfoSelect.add("format.file.format");
		docInfoSelect.add(CommonDocument.SELECT_MOVE_FILES_TO_VERSION);
		docInfoSelect.add("interface.kindof[VC Document]");
		docInfoSelect.add("vcfile");
		docInfoSelect.add("vcmodule");
		docInfoSelect.add(CommonDocument.SELECT_ACTIVE_FILE_LOCKED);
		docInfoSelect.add(CommonDocument.SELECT_ACTIVE_FILE_LOCKER);
		docInfoSelect.add("current.access[toconnect]");
		docInfoSelect.add(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID);
		docInfoSelect.add(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
		docInfoSelect.add(DomainConstants.SELECT_OWNER);
		docInfoSelect.add(DomainConstants.SELECT_LOCKED);
		docInfoSelect.add(DomainConstants.SELECT_LOCKER);
		return docInfoSelect;
	}

	/**
	 * Get all document actions
	 * 
	 * @param ctx  Context
	 * @param args Arguments
	 */
	public Vector<String> getDocumentActions(Context ctx, String[] args) throws Exception {
		// Same frame-context wrapping as `getReportActions`, here for rows that are documents
		// themselves.
		try (Context context = ctx.getFrameContext("emxCATRgnReport")) {
			return documentActions(context, args);
		}
	}

	/**
	 * Unlike `basicReportActions`, this checks for an empty object list before touching
	 * `paramList`, so an empty table needs no parameters. Errors are printed and rethrown.
	 */
	private Vector<String> documentActions(Context context, String[] args) throws Exception {
		Vector<String> vResponse = new Vector<>();
		try {
			Map<?, ?> mpArgs = (HashMap<?, ?>) JPO.unpackArgs(args);

			MapList mlObjectList = (MapList) mpArgs.get("objectList");
			Map<?, ?> paramMap = (Map<?, ?>) mpArgs.get("paramList");

			if (mlObjectList == null || mlObjectList.size() <= 0) {
				return vResponse; // no document to handle.
			}

			Locale locale = (Locale) paramMap.get("localeObj");
			I18nServerContext i18nContext = new I18nServerContext(context, locale);

			// Retrieve report Document ids
			String[] reportIds = new String[mlObjectList.size()];
			for (int i = 0; i < mlObjectList.size(); i++) {
				try {
					// A row map may arrive as a `HashMap` or as a `Hashtable`. The `HashMap` cast
					// is tried first, and any exception switches to the `Hashtable` cast.
					reportIds[i] = (String) ((HashMap<?, ?>) mlObjectList.get(i)).get(DomainConstants.SELECT_ID);
				} catch (Exception e) {
					reportIds[i] = (String) ((Hashtable<?, ?>) mlObjectList.get(i)).get(DomainConstants.SELECT_ID);
				}
			}

			getReportActionsOfIDs(context, i18nContext, vResponse, paramMap, reportIds);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return vResponse;
	}

	private void getReportActionsOfIDs(Context context, I18nContext i18nContext, Vector<String> vResponse,
			Map<?, ?> paramMap, String[] reportIds) throws Exception {

		String uiType = jsString(urlParam((String) paramMap.get("uiType")));
		String customSortColumns = jsString(urlParam((String) paramMap.get("customSortColumns")));
		String customSortDirections = jsString(urlParam((String) paramMap.get("customSortDirections")));
		String table = jsString(urlParam((String) paramMap.get("table")));

		boolean reportFormat = false;
		if (paramMap.get("reportFormat") != null) {
			reportFormat = true;
		}

		// Unlike the report cells, the ids passed here are the document ids themselves, and one
		// cell is built for each map `getInfo` returns.
		MapList mlDocumentsInfos = DomainObject.getInfo(context, reportIds, getDocumentInfoSelect());

		// Create HTML for all document id
		// create HTML content from the informations retrieved
		for (Iterator<?> iterator = mlDocumentsInfos.iterator(); iterator.hasNext();) {
			Map<?, ?> map = (Map<?, ?>) iterator.next();
			StringBuilder sbHTML = new StringBuilder(1256);

			String elementId = (String) map.get(DomainConstants.SELECT_ID);

			// Takes the last active-version entry and last version id. The file name and format
			// below take the first entries, so the link targets a single file per document.
			StringList selVersionList = (StringList) map.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION);
			String selVersionReference = null;
			if (selVersionList != null && selVersionList.isEmpty() == false) {
				selVersionReference = selVersionList.get(selVersionList.size() - 1);
			}
			StringList fileIdList = (StringList) map.get(CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID);
			String fileIdReference = null;
			if (fileIdList != null && fileIdList.isEmpty() == false) {
				fileIdReference = fileIdList.get(fileIdList.size() - 1);
			}

			// The `kindof` select returns a textual boolean; comparing case-insensitively with
			// "TRUE" and calling it on the literal makes a missing value count as false.
			boolean isVcDocument = "TRUE".equalsIgnoreCase((String) map.get("interface.kindof[VC Document]"));

			String documentType = (String) map.get(DomainConstants.SELECT_TYPE);
			String baseType = CommonDocument.getParentType(context, documentType);

			String fileName = ((StringList) map.get(DomainConstants.SELECT_FILE_NAME)).firstElement();
			String fileFormat = ((StringList) map.get("format.file.format"))
					.firstElement();

			// Any type outside the common documents hierarchy gets a single non-breaking space and
			// no actions.
			if (CommonDocument.TYPE_DOCUMENTS.equals(baseType)) {

				// Download icon link
				if (CommonDocument.canDownload(context, map)) {
					String downloadTooltip = I18nUtil.STR_DOWNLOAD_TOOLTIP.get(i18nContext);
					// In plain mode each action is reduced to its icon with alt text; interactive
					// mode wraps the same icon in a script link.
					if (reportFormat) { // No link just an image
						sbHTML.append("<img border='0' src='../common/images/iconActionDownload.gif' alt=\"");
						sbHTML.append(downloadTooltip);
						sbHTML.append("\"></img>&#160;");
					} else {
						sbHTML.append("<a href=\"javascript:callCheckout('").append(elementId).append("','download','")
								.append(jsString(fileName)).append("','").append(jsString(fileFormat))
								.append("',null,null,null,null,'null',").append(selVersionReference).append(
										",null,null, null,null, null,null ,null,null, null, '").append(fileIdReference)
								.append("');\">")
								.append("<img border='0' src='../common/images/iconActionDownload.gif' alt=\"")
								.append(downloadTooltip).append(" ").append(htmlText(fileName)).append("\" title=\"")
								.append(downloadTooltip).append(" ").append(htmlText(fileName)).append("\"></img>")
								.append("</a>&#160;");
					}
				}

				// Check out
				if (CommonDocument.canCheckout(context, map)) {
					String checkoutTooltip = I18nUtil.STR_CHECKOUT_TOOLTIP.get(i18nContext);

					if (reportFormat) { // No link just an image
						sbHTML.append("<img border='0' src='../common/images/iconActionCheckOut.gif' alt=\"");
						sbHTML.append(checkoutTooltip);
						sbHTML.append("\"></img>&#160;");
					} else {
						sbHTML.append("<a href=\"javascript:callCheckout('");
						sbHTML.append(elementId);
						sbHTML.append("','checkout','");
						sbHTML.append(jsString(fileName));
						sbHTML.append("','");
						sbHTML.append(jsString(fileFormat));
						sbHTML.append("',null,null,null,null,'null',");
						sbHTML.append(selVersionReference);
						sbHTML.append(",null,null, null,null, null,null ,null,null, null, '");
						sbHTML.append(fileIdReference);
						sbHTML.append("');\">");
						sbHTML.append("<img border='0' src='../common/images/iconActionCheckOut.gif' alt=\"");
						sbHTML.append(checkoutTooltip);
						sbHTML.append("\" title=\"");
						sbHTML.append(checkoutTooltip);
						sbHTML.append("\"></img>");
						sbHTML.append("</a>&#160;");
					}
				} else {
					sbHTML.append("&#160;");
				}

				// Check in
				if (CommonDocument.canCheckin(context, map) || VCDocument.canVCCheckin(context, map)) {
					// `Boolean.valueOf` is true only for "true" in any letter case; a null or
					// other value gives false.
					boolean isVCFile = Boolean.valueOf((String) map.get("vcfile"));
					String checkInTooltip = I18nUtil.STR_CHECKIN_TOOLTIP.get(i18nContext);
					if (reportFormat) {
						sbHTML.append("<img border='0' src='../common/images/iconActionCheckIn.gif' alt=\"");
						sbHTML.append(checkInTooltip);
						sbHTML.append("\" title=\"");
						sbHTML.append(checkInTooltip);
						sbHTML.append("\"></img>&#160;");
					} else {
						if (isVcDocument == false) {
							sbHTML.append(
									"<a href=\"javascript:showModalDialog('../components/emxCommonDocumentPreCheckin.jsp?objectId=");
							sbHTML.append(elementId).append("&amp;customSortColumns=");
							sbHTML.append(customSortColumns).append("&amp;customSortDirections=");
							sbHTML.append(customSortDirections).append("&amp;uiType=");
							sbHTML.append(uiType).append("&amp;table=");
							sbHTML.append(table).append(
									"&amp;showFormat=true&amp;showComments=required&amp;objectAction=update&amp;JPOName=emxTeamDocumentBase&amp;appDir=teamcentral&amp;appProcessPage=emxTeamPostCheckinProcess.jsp&amp;refreshTableContent=true',730,450);\">");
							sbHTML.append("<img border='0' src='../common/images/iconActionCheckIn.gif' alt=\"");
							sbHTML.append(checkInTooltip).append("\" title=\"");
							sbHTML.append(checkInTooltip).append("\"></img></a>&#160;");
						} else if (isVCFile) {
							sbHTML.append(
									"<a href=\"javascript:showModalDialog('../components/emxCommonDocumentPreCheckin.jsp?objectId=");
							sbHTML.append(elementId).append("&amp;customSortColumns=");
							sbHTML.append(customSortColumns).append("&amp;customSortDirections=");
							sbHTML.append(customSortDirections).append("&amp;uiType=");
							sbHTML.append(uiType).append("&amp;table=");
							sbHTML.append(table).append(
									"&amp;showFormat=false&amp;showComments=required&amp;objectAction=checkinVCFile&amp;allowFileNameChange=false&amp;noOfFiles=1&amp;JPOName=emxVCDocument&amp;methodName=checkinUpdate&amp;refreshTableContent=true', '730', '450');\">");
							sbHTML.append("<img border='0' src='../common/images/iconActionCheckIn.gif' alt=\"");
							sbHTML.append(checkInTooltip).append("\" title=\"");
							sbHTML.append(checkInTooltip).append("\"></img></a>&#160;");
						} else {
							sbHTML.append(
									"<a href=\"javascript:showModalDialog('../components/emxCommonDocumentPreCheckin.jsp?objectId=");
							sbHTML.append(elementId).append("&amp;customSortColumns=");
							sbHTML.append(customSortColumns).append("&amp;customSortDirections=");
							sbHTML.append(customSortDirections).append("&amp;uiType=");
							sbHTML.append(uiType).append("&amp;table=");
							sbHTML.append(table).append(
									"&amp;override=false&amp;showFormat=false&amp;showComments=required&amp;objectAction=checkinVCFile&amp;allowFileNameChange=true&amp;noOfFiles=1&amp;JPOName=emxVCDocument&amp;methodName=checkinUpdate&amp;refreshTableContent=true', '730', '450');\">");
							sbHTML.append("<img border='0' src='../common/images/iconActionCheckIn.gif' alt=\"");
							sbHTML.append(checkInTooltip).append("\" title=\"");
							sbHTML.append(checkInTooltip).append("\"></img></a>&#160;");
						}
					}
				}

				// Update Document
				if (CommonDocument.canAddFiles(context, map) && !CommonDocument.canCheckout(context, map)
						&& !CommonDocument.canCheckin(context, map) && !VCDocument.canVCCheckin(context, map)) {
					String updateTooltip = I18nUtil.STR_UPDATE_TOOLTIP.get(i18nContext);
					if (reportFormat) {
						sbHTML.append("<img border='0' src='../common/images/iconActionAppend.gif' alt=\"");
						sbHTML.append(updateTooltip).append("\" title=\"");
						sbHTML.append(updateTooltip).append("\"></img>&#160;");
					} else {
						sbHTML.append(
								"<a href=\"javascript:showModalDialog('../components/emxCommonDocumentPreCheckin.jsp?objectId=");
						sbHTML.append(elementId).append("&amp;customSortColumns=");
						sbHTML.append(customSortColumns).append("&amp;customSortDirections=");
						sbHTML.append(customSortDirections).append("&amp;uiType=");
						sbHTML.append(uiType).append("&amp;table=");
						sbHTML.append(table).append(
								"&amp;showFormat=true&amp;showDescription=required&amp;objectAction=checkin&amp;showTitle=true&amp;noOfFiles=1&amp;JPOName=emxTeamDocumentBase&amp;appDir=teamcentral&amp;appProcessPage=emxTeamPostCheckinProcess.jsp&amp;refreshTableContent=true', '730', '450')\">");
						sbHTML.append("<img border='0' src='../common/images/iconActionAppend.gif' alt=\"");
						sbHTML.append(updateTooltip).append("\" title =\"");
						sbHTML.append(updateTooltip).append("\"></img></a>&#160;");
					}
				}

				// Add placeholder if no action is available
				if (sbHTML.length() == 0) {
					sbHTML.append("&#160;");
				}
			} else {
				sbHTML.append("&#160;");
			}

			vResponse.add(sbHTML.toString());
		}
	}

	/**
	 * Retrieve the RGD template name
	 * 
	 * @param ctx  Context
	 * @param args Arguments
	 */
	public Vector<String> getReportModelID(Context ctx, String args[]) throws Exception {
		// Same frame-context wrapping as the other cell builders, here producing the model column.
		try (Context context = ctx.getFrameContext("emxCATRgnReport")) {
			return modelActions(context, args);
		}
	}

	@SuppressWarnings("unchecked")
	private Vector<String> modelActions(Context context, String args[]) throws Exception {

		Vector<String> vResponse = new Vector<>();

		try {
			// Unpack the arguments
			HashMap<Object, Object> requestMap = (HashMap<Object, Object>) JPO.unpackArgs(args);
			// `paramList` must be present with a `localeObj`, because the locale is read from it
			// unconditionally.
			HashMap<?, ?> paramList = (HashMap<?, ?>) requestMap.get("paramList");

			CATRgnReportServices reportServices = new CATRgnReportServices(context, getLanguage(context, requestMap));

			// gather up the report objectIds...
			MapList reportObjects = (MapList) requestMap.get("objectList");

			Locale locale = (Locale) paramList.get("localeObj");
			I18nServerContext i18nContext = new I18nServerContext(context, locale);

			// Finally, assemble the table HTML
			for (Object reportObj : reportObjects) {
				StringBuilder cellHTML = new StringBuilder();

				String elementId = (String) ((HashMap<?, ?>) reportObj).get(DomainConstants.SELECT_ID);
				if (elementId == null) {
					cellHTML.append("&#160;");
				} else {
					try {
						CATRgnIReport report = reportServices.getReportWithInputs(elementId);
						String rgdTemplateId = report.getModelId();

						// A report without a model id shows the localized fill prompt as both its
						// text and its tooltip.
						if (rgdTemplateId == null) {
							String fillModelText = I18nUtil.STR_FILL_REPORT_MODEL.get(i18nContext);
							printCellWithTooltip(cellHTML, fillModelText, fillModelText);
						} else {
							CATRgnIReportTemplate template = report.getTemplate();
							printCellWithTooltip(cellHTML,
									getTemplateDisplay(context, i18nContext, rgdTemplateId, template),
									getTemplateTooltip(context, i18nContext, template));
						}
					} catch (Exception e) {
						// Load failures are logged and shown as a fixed text with the exception
						// message as the tooltip, so one bad row does not fail the whole column.
						SystemReportGenerationLogger.error(e.getMessage(), e);
						printCellWithTooltip(cellHTML, "Unreachable Template", e.getMessage());
					}
				}
				vResponse.add(cellHTML.toString());
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			throw exp;
		}

		return vResponse;
	}

	/**
	 * Gets the generation status image
	 * 
	 * @param status The report generation status.
	 * @return the image HTML string.
	 */
	public String getGenerationStatusImg(Status status) {
		// Status values that share a meaning share an icon: `Created` and `Submitted` both show
		// loading, and both post-edition states show the changed icon. `None`, or any value not
		// listed, returns an empty string so callers append nothing.
		switch (status) {
		case Created:
		case Submitted:
			return "<img style=\"padding-top: 5px\" src=\"../common/images/iconStatusLoading.gif\"></img>";
		case Running:
			return "<img style=\"padding-top: 5px\" src=\"../common/images/iconResponsibilityManufacturing.gif\"></img>";
		case Succeeded:
			return "<img style=\"padding-top: 5px\" src=\"../common/images/iconStatusComplete.gif\"></img>";
		case Failed:
			return "<img style=\"padding-top: 5px\" src=\"../common/images/iconStatusError.gif\"></img>";
		case NeedPostEdition:
		case NeedPostEditionAndWithChanges:
			return "<img style=\"padding-top: 5px\" src=\"../common/images/iconStatusChanged.gif\"></img>";
		}
		return "";
	}

	/**
	 * Builds the hover text: a label header and a rule, then the template name and title. Inputs
	 * and product configuration follow only for `UpToDate` or `NotUpToDate`; any other report
	 * status shows a red not-matching line instead.
	 */
	private String getReportTooltipInformation(Context context, I18nContext i18nContext, CATRgnIReport report,
			ReportStatus reportStatus, GenerationStatus status) {
		String reportTitle = getReportLabel(i18nContext, reportStatus, status);

		StringBuilder reportInfo = new StringBuilder();

		printTooltipLine(reportInfo, context, reportTitle, "em");
		reportInfo.append("<hr style=\"margin: 0px\"/>");

		printTooltipLine(reportInfo, context, I18nUtil.FSTR_LABEL_OUTPUT_FORMAT_HTML_PROPERTY(report.getTemplateName(),
				report.getTemplateTitle()).get(i18nContext), "h5");

		int inputNumber = report.getNumberOfParameters();
		if (reportStatus == ReportStatus.UpToDate || reportStatus == ReportStatus.NotUpToDate) {
			if (inputNumber > 0) {
				printTooltipLine(reportInfo, context, I18nUtil.STR_LABEL_INPUT_TITLE_HTML_PROPERTY.get(i18nContext),
						"h5");
				for (int i = 0; i < inputNumber; i++) {
					String inputName = report.getParameterName(i);
					printTooltipLine(reportInfo, context,
							String.join(",", report.getParameterValues(i).stream().map(oid -> {
								String title = oid;
								try {
									String[] typeNameTitle = RGNUtil.MqlPrintBusSelects(context, oid,
											new String[] { "type", "name", "attribute[Title]" });
									// Uses the last returned value as the label, which is the
									// title when all three selects come back, and the first value
									// as the type.
									title = I18nUtil.FSTR_LABEL_INPUT_HTML_PROPERTY(
											typeNameTitle[typeNameTitle.length - 1],
											new HardcodedString(typeNameTitle[0])).get(i18nContext);
								} catch (MatrixException me) {
									SystemReportGenerationLogger.warn(me.toString(), me);
									title = inputName;
								}
								return title;
							}).collect(Collectors.toList())), "h6");
				}
			}
			String productConfigurationOID = report.getConfigurationId();
			if (productConfigurationOID != null && !productConfigurationOID.isEmpty()) {
				try {
					String[] nameTitle = RGNUtil.MqlPrintBusSelects(context, productConfigurationOID, new String[] {
							DomainConstants.SELECT_NAME, "attribute[Title]" });
					// A one-element result means only the name came back, so the no-title label is
					// used. A failed print shows the configuration id in an issue line instead.
					if (nameTitle.length == 1) {
						printTooltipLine(reportInfo, context,
								I18nUtil.FSTR_LABEL_PRODUCT_CONF_NO_TITLE_HTML_PROPERTY(nameTitle[0]).get(i18nContext),
								"h5");
					} else {
						printTooltipLine(reportInfo, context, I18nUtil
								.FSTR_LABEL_PRODUCT_CONF_TITLE_HTML_PROPERTY(nameTitle[0], nameTitle[1]).get(i18nContext),
								"h5");
					}
				} catch (MatrixException me) {
					printTooltipLine(reportInfo, context, I18nUtil.FSTR_LABEL_PRODUCT_CONF_ISSUE_HTML_PROPERTY(
							productConfigurationOID).get(i18nContext), "p");
				}
			}
		} else {
			printTooltipLine(reportInfo, context,
					"<span style=\"color: #F00\">" + I18nUtil.STR_NOT_MATCHING_INPUTS.get(i18nContext) + "</span>", "p");
		}
		// The failure message is added only when the report status is not
		// `IncompatibleParameters`, whose not-matching line is already shown above.
		if (Status.Failed == status.status() && reportStatus != ReportStatus.IncompatibleParameters) {
			printTooltipLine(reportInfo, context, "<span style=\"color: #F00\">" + getJobCurrentDisplay(context,
					i18nContext, status) + "</span>", "p");
		}
		return reportInfo.toString();
	}

	/**
	 * The icon's alt text is the label plus the escaped title. With no document id the visible
	 * text is the label. Otherwise it is the escaped title, linked to the tree page in interactive
	 * mode or plain in text mode.
	 */
	private String getUpToDateContent(I18nContext i18nContext, String keyTitle, String docOid, ReportStatus reportStatus,
			GenerationStatus status, boolean isText) {
		String rptImage = getReportIcon(reportStatus, status);
		String label = getReportLabel(i18nContext, reportStatus, status);

		StringBuilder sb = new StringBuilder();
		sb.append("<img border=\"0\" src=\"../common/images/");
		sb.append(rptImage);
		sb.append("\" alt=\"");
		sb.append(label);
		sb.append(" ");
		sb.append(htmlText(keyTitle));
		sb.append("\">");
		sb.append("</img>");
		if (docOid == null) {
			sb.append(label);
		} else {
			if (isText == false) {
				sb.append("<a href=\"emxTree.jsp?objectId=").append(docOid).append("\">").append(htmlText(keyTitle))
						.append("</a>");
			} else {
				sb.append(htmlText(keyTitle));
			}
		}
		return sb.toString();
	}

	/**
	 * `None` appends nothing. Both post-edition states link to the post-edition page with the
	 * report and document ids, a `withChanges` flag for the second state, and the URL-encoded file
	 * name plus ".post", so "My Report" becomes "My+Report.post". Every other status links to the
	 * background job list.
	 */
	public void printReportGenerationStatus(Context context, I18nContext i18nContext, StringBuilder cellHTML,
			CATRgnIReport report, GenerationStatus genStatus) throws Exception {
		Status status = genStatus.status();
		if (status != Status.None) {
			boolean needPostEditionAndWithChanges = status == Status.NeedPostEditionAndWithChanges;
			if (status == Status.NeedPostEdition || needPostEditionAndWithChanges) {
				cellHTML.append("<a href=\"");
				cellHTML.append("../rgn/emxCATRgnReportPostEditionFS.jsp");
				cellHTML.append("?reportId=");
				cellHTML.append(report.getId());
				cellHTML.append("&amp;documentId=");
				cellHTML.append(report.getGeneratedDocumentId());
				if (needPostEditionAndWithChanges) {
					cellHTML.append("&amp;withChanges=true");
				}
				cellHTML.append("&amp;reportName=");
				cellHTML.append(urlParam(report.getFileName()));
				cellHTML.append(".post");
				cellHTML.append("\">");
				cellHTML.append(getGenerationStatusImg(status));
				cellHTML.append(I18nUtil.STR_LABEL_NEED_POST_EDITION.get(i18nContext));
				cellHTML.append("</a>");
			} else {
				String jobCurrentStatus = getJobCurrentDisplay(context, i18nContext, genStatus);
				cellHTML.append(
						"<a href=\"javascript:showNonModalDialog('../common/emxTable.jsp?table=AEFBackgroundJobList&amp;program=emxJob:getMyBackgroundJobs&amp;toolbar=AEFJobRequestToolbar&amp;header=emxFramework.Label.MyBackgroundProcess&amp;HelpMarker=emxhelpbackgroundjobs&amp;suiteKey=Framework&amp;StringResourceFileId=emxFrameworkStringResource&amp;SuiteDirectory=common&amp;targetLocation=slidein')\"");
				cellHTML.append(">");
				cellHTML.append(getGenerationStatusImg(status));
				cellHTML.append(jobCurrentStatus);
				cellHTML.append("</a>");
			}
		}
	}

	/**
	 * Only `Failed` returns job-specific text: the generation message, HTML-encoded. If the
	 * encoder throws, the angle brackets are escaped by hand instead. `None` and the post-edition
	 * states return an empty string.
	 */
	public String getJobCurrentDisplay(Context context, I18nContext i18nContext, GenerationStatus genStatus) {
		switch (genStatus.status()) {
		case Created:
			return I18nUtil.STR_JOB_CREATED_STATUS.get(i18nContext);
		case Submitted:
			return I18nUtil.STR_JOB_SUBMITTED_STATUS.get(i18nContext);
		case Running:
			return I18nUtil.STR_JOB_RUNNING_STATUS.get(i18nContext);
		case Succeeded:
			return I18nUtil.STR_JOB_SUCCEEDED_STATUS.get(i18nContext);
		case Failed:
			String generationMessage;
			try {
				generationMessage = UIRTEUtil.htmlEncode(context, genStatus.generationMessage());
			} catch (FrameworkException e) {
				// HTML encoding failed, escape the angle brackets directly.
				generationMessage = genStatus.generationMessage().replaceAll("<", "&lt;").replace(">", "&gt;");
			}
			return generationMessage;
		case None:
		case NeedPostEdition:
		case NeedPostEditionAndWithChanges:
		default:
			return "";
		}
	}

	public String getReportIcon(ReportStatus reportStatus, GenerationStatus genStatus) {
		// Pending, running and post-edition generation overrides the report status with the
		// resequenced icon. Otherwise the report status decides, so `Running` with `UpToDate`
		// shows resequenced while `Succeeded` with `UpToDate` shows complete.
		switch (genStatus.status()) {
		case Created:
		case Submitted:
		case Running:
		case NeedPostEdition:
		case NeedPostEditionAndWithChanges:
			return "iconStatusResequenced.gif";
		case None:
		case Failed:
		case Succeeded:
		default:
			switch (reportStatus) {
			case UpToDate:
				return "iconStatusComplete.gif";
			case NotUpToDate:
				return "iconStatusResequenced.gif";
			case IncompatibleParameters:
			default:
				return "iconStatusError.gif";
			}
		}
	}

	/**
	 * Mirrors `getReportIcon`. Only a finished or absent generation combined with `UpToDate`
	 * yields the up-to-date label; both stale statuses yield not-up-to-date, and any other report
	 * status yields the unexpected label.
	 */
	public String getReportLabel(I18nContext i18nContext, ReportStatus reportStatus, GenerationStatus genStatus) {
		String notUpToDate = I18nUtil.STR_NOT_UP_TO_DATE_TOOLTIP.get(i18nContext);

		switch (genStatus.status()) {
		case Created:
		case Submitted:
		case Running:
		case NeedPostEdition:
		case NeedPostEditionAndWithChanges:
			return notUpToDate;
		case None:
		case Failed:
		case Succeeded:
		default:
			switch (reportStatus) {
			case UpToDate:
				return I18nUtil.STR_UP_TO_DATE_TOOLTIP.get(i18nContext);
			case NotUpToDate:
				return notUpToDate;
			case IncompatibleParameters:
				return notUpToDate;
			default:
				return I18nUtil.STR_UNEXPECTED_TOOLTIP.get(i18nContext);
			}
		}
	}

	/**
	 * Wraps the value in a div whose mouse handlers show and hide the first element with the
	 * `popover` class inside it. Both strings are inserted as they are, so callers must pass
	 * markup that is already escaped.
	 */
	public void printCellWithTooltip(StringBuilder cellHTML, String value, String tooltip) {
		cellHTML.append("<div ");
		cellHTML.append(
				"onmouseover=\"this.getElementsByClassName('popover')[0].setAttribute('class', 'popover left in')\" ");
		cellHTML.append(
				"onmouseleave=\"this.getElementsByClassName('popover')[0].setAttribute('class', 'popover left in hidden')\">");
		cellHTML.append(value);
		cellHTML.append("<div class=\"popover left in hidden\" style=\"float;margin-left: 10px\">");
		cellHTML.append(tooltip);
		cellHTML.append("</div>");
		cellHTML.append("</div>");
	}

	/**
	 * The view link opens the modeller page through `emxTableColumnLinkClick`, with the template
	 * id and the `jsString`-escaped name as positional arguments. A tab and the template's display
	 * text follow the link.
	 */
	private String getTemplateDisplay(Context context, I18nContext i18nContext, String rgdTemplateId,
			CATRgnIReportTemplate template) {
		String showModel = I18nUtil.STR_SHOW_REPORT_MODEL.get(i18nContext);
		StringBuilder templateCell = new StringBuilder();
		templateCell.append("<a href=\"javascript:emxTableColumnLinkClick('");
		templateCell.append("../rgn/Modeller.jsp");
		templateCell.append("?objectId=");
		templateCell.append(rgdTemplateId);
		templateCell.append("', '', '', 'false', 'content', '', '");
		templateCell.append(jsString(template.getName()));
		templateCell.append("', 'false', ''");
		templateCell.append(")\">");
		templateCell.append("<img border=\"0\" src=\"../common/images/iconActionView.png\" alt=\"");
		templateCell.append(showModel);
		templateCell.append("\" title=\"");
		templateCell.append(showModel);
		templateCell.append("\"></img></a>\t");
		templateCell.append(template.getDisplay());
		return templateCell.toString();
	}

	/**
	 * Lists the template name and title, then appends the parameter block built by
	 * `getParameterHTMLInfo`.
	 */
	private String getTemplateTooltip(Context context, I18nContext i18nContext, CATRgnIReportTemplate template) {
		StringBuilder toolTipBuilder = new StringBuilder();
		printTooltipLine(toolTipBuilder, context,
				I18nUtil.FSTR_TEMPLATE_NAME_HTML_PROPERTY(template.getName()).get(i18nContext), "h5");
		printTooltipLine(toolTipBuilder, context,
				I18nUtil.FSTR_TEMPLATE_TITLE_HTML_PROPERTY(template.getTitle()).get(i18nContext), "h5");
		toolTipBuilder.append(getParameterHTMLInfo(context, i18nContext, template));
		return toolTipBuilder.toString();
	}

	/**
	 * The parameter header is always written. Each parameter adds one line with its display text
	 * and the localized relationship or type name, depending on `isRelationship`. A template with
	 * no parameters yields just the header, but `getParameters` must not return null.
	 */
	private String getParameterHTMLInfo(Context context, I18nContext i18nContext, CATRgnIReportTemplate template) {
		StringBuilder toolTipBuilder = new StringBuilder();
		printTooltipLine(toolTipBuilder, context, I18nUtil.STR_PARAMETER_TITLE_HTML_PROPERTY.get(i18nContext), "h5");
		TemplateParameter[] parameters = template.getParameters();
		if (parameters.length > 0) {
			for (int i = 0; i < parameters.length; i++) {
				TemplateParameter parameter = parameters[i];
				String parameterType = parameter.getTypeSimpleName();
				printTooltipLine(toolTipBuilder, context,
						I18nUtil
								.FSTR_LABEL_INPUT_HTML_PROPERTY(parameter.getDisplay(),
										parameter.isRelationship()
												? I18nUtil.getFrameworkRelationshipNLS(parameterType)
												: I18nUtil.getFrameworkTypeNLS(parameterType))
								.get(i18nContext),
						"h6");
			}
		}
		return toolTipBuilder.toString();
	}

	/**
	 * Wraps one value in the given tag with fixed margins, so ("x", "h5") gives `<h5
	 * style="margin-top:1px;margin-bottom:5px">x</h5>`. The value is inserted as it is.
	 */
	private void printTooltipLine(StringBuilder toolTipBuilder, Context context, String value, String htmlTag) {
		toolTipBuilder.append('<');
		toolTipBuilder.append(htmlTag);
		toolTipBuilder
				.append(" style=\"margin-top:1px;margin-bottom:5px\">");
		toolTipBuilder.append(value);
		toolTipBuilder.append("</");
		toolTipBuilder.append(htmlTag);
		toolTipBuilder.append('>');
	}

	private static String jsString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Applies form encoding, so spaces become "+" and reserved characters become percent escapes.
	 * Every Java platform must support UTF-8, so the checked exception is only rewrapped as
	 * unchecked.
	 */
	private static String urlParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String htmlText(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped twice. For example, `a<b & "c"` becomes `a&lt;b &amp; &quot;c&quot;`.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/**
	 * Display the RGD template file
	 * 
	 * @param ctx  Context
	 * @param args Arguments
	 */
	public Vector<String> getReportTemplateInfo(Context ctx, String args[]) throws Exception {
		// Same frame-context wrapping as the other cell builders, here for the template file
		// column.
		try (Context context = ctx.getFrameContext("emxCATRgnReport")) {
			return templateInfo(context, args);
		}
	}

	@SuppressWarnings("unchecked")
	private Vector<String> templateInfo(Context context, String args[]) throws Exception {

		Vector<String> vResponse = new Vector<>();

		try {
			// Unpack the arguments
			HashMap<Object, Object> requestMap = (HashMap<Object, Object>) JPO.unpackArgs(args);

			// gather up the report objectIds...
			MapList reportObjects = (MapList) requestMap.get("objectList");

			// Finally, assemble the table HTML
			for (Object reportObj : reportObjects) {
				StringBuilder cellHTML = new StringBuilder();

				HashMap<?, ?> rObj = (HashMap<?, ?>) reportObj;

				String elementId = (String) rObj.get(DomainConstants.SELECT_ID);
				if (elementId == null) {
					cellHTML.append("&#160;");
				} else {
					try {
						String rgdFileId = (String) rObj.get("reportTemplateId");
						String fileName = (String) rObj.get("reportTemplateName");
						String fileTitle = (String) rObj.get("reportTemplateTitle");
						if (rgdFileId == null) {
							// A new services object is built for each row that needs a lookup,
							// using the language resolved from the request.
							CATRgnIReport report = new CATRgnReportServices(context, getLanguage(context, requestMap))
									.getReportWithInputs(elementId);
							rgdFileId = report.getTemplateId();
							fileName = report.getTemplateName();
							fileTitle = report.getTemplateTitle();
						}
						if (rgdFileId == null) {
							cellHTML.append("&#160;");
						} else {
							String displayName = fileTitle;
							if (displayName == null) {
								displayName = fileName;
							}
							if (displayName == null) {
								displayName = "";
							}

							// The link opens the quick file view for the template's file id in a
							// 700 by 600 modal, with the escaped display name beside a paperclip
							// icon.
							cellHTML.append(
									"<a href='javascript:showModalDialog(\"emxTable.jsp?program=emxQuickFileAccess:getQuickFileObjects&amp;table=APPQuickFileSummary&amp;sortColumnName=ContainedIn&amp;emxSuiteDirectory=components&amp;suiteKey=Components&amp;sortDirection=ascending&amp;header=emxComponents.Common.FileDetails&amp;CancelButton=true&amp;CancelLabel=emxComponents.Button.Close&amp;HelpMarker=emxhelpquickfileview&amp;FilterFramePage=../components/emxCommonDocumentCheckoutUtil.jsp&amp;FilterFrameSize=1&amp;objectId=");
							cellHTML.append(rgdFileId);

							cellHTML.append(
									"\",700,600)'><img border=\"0\" src=\"../common/images/iconSmallPaperclipVertical.gif\" title=\"\"/>");
							cellHTML.append(htmlText(displayName));
							cellHTML.append("</a>");

							cellHTML.append("&#160;");
						}

					} catch (Exception e) {
						SystemReportGenerationLogger.error(e);
						cellHTML.append("&#160;");
					}
				}
				vResponse.add(cellHTML.toString());
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			throw exp;
		}

		return vResponse;
	}

	/**
	 * Display the model icon in RGD template
	 * 
	 * @param ctx  Context
	 * @param args Arguments
	 */
	public Vector<String> getReportModelIcon(Context ctx, String[] args) throws Exception {
		// Same frame-context wrapping as the other cell builders, here for the model icon column.
		try (Context context = ctx.getFrameContext("emxCATRgnReport")) {
			return modelIcon(context, args);
		}
	}

	/**
	 * For each row id, builds a centered view icon that opens the modeller for that id. The hover
	 * tooltip lists the template's parameters. Failures are logged and leave a blank cell for that
	 * row only.
	 */
	private Vector<String> modelIcon(Context context, String[] args) throws Exception {

		Vector<String> vResponse = new Vector<>();

		try {
			// Unpack the arguments
			HashMap<?, ?> requestMap = (HashMap<?, ?>) JPO.unpackArgs(args);
			HashMap<?, ?> paramList = (HashMap<?, ?>) requestMap.get("paramList");

			Locale locale = (Locale) paramList.get("localeObj");
			I18nServerContext i18nContext = new I18nServerContext(context, locale);

			// The suite key and suite directory come from `paramList`, and each is added to the
			// modeller URL only when present.
			String suiteKey = (String) paramList.get("suiteKey");
			String suiteDirectory = (String) paramList.get("SuiteDirectory");

			String targetLocation = null;
			HashMap<?, ?> columnMap = (HashMap<?, ?>) requestMap.get("columnMap");
			if (columnMap != null) {
				HashMap<?, ?> settingsMap = (HashMap<?, ?>) columnMap.get("settings");
				if (settingsMap != null) {
					// The optional target location comes from the column's settings map; a missing
					// column map or settings map leaves it null.
					targetLocation = (String) settingsMap.get("Target Location");
				}
			}
			// gather up the report objectIds...
			MapList reportObjects = (MapList) requestMap.get("objectList");

			// Finally, assemble the table HTML
			for (Object reportObj : reportObjects) {
				StringBuilder cellHTML = new StringBuilder(30);

				String elementId = (String) ((HashMap<?, ?>) reportObj).get(DomainConstants.SELECT_ID);
				if (elementId == null) {
					cellHTML.append("&#160;");
				} else {
					String showModel = I18nUtil.STR_SHOW_REPORT_MODEL.get(i18nContext);
					try {
						StringBuilder rgdModelIcon = new StringBuilder();
						rgdModelIcon.append("<a href=\"javascript:emxTableColumnLinkClick('");
						rgdModelIcon.append("../rgn/Modeller.jsp");
						rgdModelIcon.append("?objectId=");
						rgdModelIcon.append(elementId);
						if (suiteKey != null) {
							rgdModelIcon.append("&amp;suiteKey=");
							rgdModelIcon.append(jsString(urlParam(suiteKey)));
						}
						if (suiteDirectory != null) {
							rgdModelIcon.append("&amp;emxSuiteDirectory=");
							rgdModelIcon.append(jsString(urlParam(suiteDirectory)));
						}
						rgdModelIcon.append("', '', '', 'false'");
						// The target location is inserted as an extra argument only when set,
						// which shifts the position of the later image and flag arguments by one.
						if (targetLocation != null) {
							rgdModelIcon.append(", '");
							rgdModelIcon.append(jsString(targetLocation));
							rgdModelIcon.append("'");
						}
						rgdModelIcon.append(", '',");
						rgdModelIcon.append(" 'images/");
						String modelIconName = "iconActionView.png";
						rgdModelIcon.append(modelIconName);
						rgdModelIcon.append("'");
						rgdModelIcon.append(", 'false', ''");
						rgdModelIcon.append(")\">");
						rgdModelIcon.append("<P style=\"text-align:center\">");
						rgdModelIcon.append("<img border=\"0\" src=\"images/");
						rgdModelIcon.append(modelIconName);
						rgdModelIcon.append("\" alt=\"");
						rgdModelIcon.append(showModel);
						rgdModelIcon.append("\" title=\"");
						rgdModelIcon.append(showModel);
						rgdModelIcon.append("\"></img></P></a>\t");

						// The tooltip is built from the template representation fetched by the
						// row's id, so a lookup failure falls into the catch below and leaves a
						// blank cell.
						printCellWithTooltip(cellHTML, rgdModelIcon.toString(), getParameterHTMLInfo(context, i18nContext,
								CATRgnReportServices.getTemplateRepresentation(context, elementId)));

					} catch (Exception e) {
						SystemReportGenerationLogger.error(e);
						cellHTML.append("&#160;");
					}
				}
				vResponse.add(cellHTML.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return vResponse;
	}
}
